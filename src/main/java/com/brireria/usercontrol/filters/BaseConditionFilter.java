package com.brireria.usercontrol.filters;

import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.core.dto.IncrementalSearchConditionDTO;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

import org.apache.log4j.Logger;

/**
 * This filter searches for collection items that matches one, two or more
 * conditions of type : greater than, smaller than, equal, different, not
 * null... AND incremental search
 * 
 * @param <T>
 */
public class BaseConditionFilter<T> extends CollectionFilter<T> {
	/**
	 * Represent base filter conditions used to filter item
	 */
	private ArrayList<BaseFilterConditionDTO> BASE_FILTER_CONDITIONS;
	/**
	 * Represent incremental search condition used to filter item
	 */
	private IncrementalSearchConditionDTO INCREMENTAL_SEARCH_CONDITION;
	/**
	 * Instance of T fast class
	 */
	FastClass FAST_CLAZZ;
	/**
	 * hash map to hold the methods by property name used to search for property
	 * value
	 */
	private HashMap<String, FastMethod> GETTERS = new HashMap<String, FastMethod>();

	/**
	 * Log4Java Logger Class for logging
	 */
	protected final Logger LOGGER = Logger.getLogger(this.getClass());

	/**
	 * Instantiates a new base condition filter
	 * 
	 * @param filterConditions
	 *            base filter conditions used to filter item.
	 * @param incrementalSearchCondition
	 *            incremental search condition used to filter item.
	 * @param clazz
	 *            the clazz
	 */
	public BaseConditionFilter(Collection<BaseFilterConditionDTO> filterConditions,
			IncrementalSearchConditionDTO incrementalSearchCondition, Class<T> clazz) {
		// The caller must pass an ArrayList or null, because conditions are later read by index.
		// Any other Collection type throws ClassCastException here.
		BASE_FILTER_CONDITIONS = (ArrayList<BaseFilterConditionDTO>) filterConditions;
		INCREMENTAL_SEARCH_CONDITION = incrementalSearchCondition;

		// Built once per filter. Getters are then looked up by name and cached in GETTERS.
		FAST_CLAZZ = FastClass.create(clazz);
	}

	/**
	 * Base conditions and incremental search are combined with AND. A null part is skipped, so
	 * with both null every item passes.
	 */
	public boolean passes(T item) {
		boolean result = true;

		if (BASE_FILTER_CONDITIONS != null) {
			result = passesBaseFilterCondition(item);
		}
		if (INCREMENTAL_SEARCH_CONDITION != null) {
			result = result && passesIncrementalSearch(item);
		}

		return result;
	}

	/**
	 * Passes base filter condition.
	 * 
	 * @param item
	 *            the item
	 * 
	 * @return true, if successful
	 */
	private boolean passesBaseFilterCondition(T item) {
		// All conditions must hold. Once result turns false it stays false, though the remaining
		// conditions are still evaluated.
		boolean result = true;

		for (int i = 0; i < BASE_FILTER_CONDITIONS.size(); i++) {
			BaseFilterConditionDTO filterCondition = BASE_FILTER_CONDITIONS
					.get(i);

			FastMethod getter = getGetter(filterCondition.getDataField());

			Serializable propertyValue = null;
			try {
				propertyValue = (Serializable) getter.invoke(item, null);
			} catch (IllegalArgumentException e) {
				result = false;
				LOGGER.error(e, e);
				continue;
			} catch (InvocationTargetException e) {
				result = false;
				LOGGER.error(e, e);
				continue;
			}
			// Operator codes run from 0 to 8, and any other code rejects the item. Every
			// comparison and equality code rejects a null property. Example: operator 2 with
			// property 5 and value 3 passes, because compare is positive.
			switch (filterCondition.getOperator()) {
			case 0: // greater than
				result = result
						&& (propertyValue != null && compare(propertyValue,
								filterCondition.getValue()) > 0);
				break;
			case 1: // less than
				result = result
						&& (propertyValue != null && compare(propertyValue,
								filterCondition.getValue()) < 0);
				break;
			case 2: // greater or equal
				result = result
						&& (propertyValue != null && (compare(propertyValue,
								filterCondition.getValue()) == 0 || compare(
								propertyValue, filterCondition.getValue()) > 0));
				break;
			case 3: // less or equal
				result = result
						&& (propertyValue != null && (compare(propertyValue,
								filterCondition.getValue()) < 0 || compare(
								propertyValue, filterCondition.getValue()) == 0));
				break;
			case 4: // equal
				result = result
						&& (propertyValue != null && compare(propertyValue,
								filterCondition.getValue()) == 0);
				break;
			case 5: // different
				result = result
						&& (propertyValue != null && compare(propertyValue,
								filterCondition.getValue()) != 0);
				break;
			case 6: // null
				result = result
						&& (propertyValue == null);
				break;
			case 7: // not null
				result = result
						&& (propertyValue != null);
				break;
			case 8: // contains
				// Both the property and the condition value must be Strings, otherwise a
				// ClassCastException is thrown.
				result = result
						&& (propertyValue != null && ((String)propertyValue).contains((String)filterCondition.getValue()));
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Compare.
	 * 
	 * @param value
	 *            the value
	 * @param target
	 *            the target
	 * 
	 * @return the int
	 */
	private int compare(Serializable value, Serializable target) {
		// Both values must be mutually Comparable of the same type. An Integer against a Long
		// throws ClassCastException.
		return ((Comparable) value).compareTo(target);
	}

	/**
	 * Passes incremental search.
	 * 
	 * @param item
	 *            the item
	 * 
	 * @return true, if successful
	 */
	private boolean passesIncrementalSearch(T item) {
		// Passes if any search field contains the text, so fields are combined with OR. Null field
		// values are skipped. With no search fields, nothing passes.
		boolean result = false;

		Iterator<String> it = ((Collection<String>) (Collection) INCREMENTAL_SEARCH_CONDITION
				.getSearchFields()).iterator();
		for (; it.hasNext();) {
			String searchField = it.next();
			FastMethod getter = getGetter(searchField);

			try {
				String propertyValue = (String) getter.invoke(item,
						new Object[] {});
				if (propertyValue != null) {
					if (INCREMENTAL_SEARCH_CONDITION.getCaseSensitive()) {
						result = result
								|| propertyValue
										.contains(INCREMENTAL_SEARCH_CONDITION
												.getSearchText());
					} else {
						// Both sides are lowercased with the default locale.
						propertyValue = propertyValue.toLowerCase();
						String searchText = INCREMENTAL_SEARCH_CONDITION
								.getSearchText().toLowerCase();
						result = result
								|| propertyValue.contains(searchText);
					}
				}
			} catch (IllegalArgumentException e) {
				// A field that can't be read leaves the result of the others.
				LOGGER.error(e, e);
			} catch (InvocationTargetException e) {
				LOGGER.error(e, e);
			}
		}
		return result;
	}

	/**
	 * Gets the getter method.
	 * 
	 * @param property
	 *            the property
	 * 
	 * @return the getter
	 */
	private FastMethod getGetter(String property) {
		FastMethod getter = null;

		if (GETTERS.containsKey(property))
			getter = GETTERS.get(property);
		else {
			// Maps "name" to "getName". An empty property name throws
			// StringIndexOutOfBoundsException.
			String methodName = "get" + property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			getter = FAST_CLAZZ.getMethod(methodName, null);
			// The cache is never cleared and gains one entry per distinct property requested.
			GETTERS.put(property, getter);
		}
		return getter;
	}
}
