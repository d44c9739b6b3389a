package com.brireria.usercontrol.filters;

import com.brireria.core.dto.FilterSettingsDTO;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

/**
 * Helper class that perform filtering utilities
 * 
 * @param <T>
 */
public class CollectionFilterHelper<T> {

	/**
	 * BaseClass ObjectHelper class is handling
	 */
	Class<T> baseClass;

	/**
	 * Default Constructor
	 * 
	 * @param baseClass
	 *            The class this helper helps to filter
	 */
	public CollectionFilterHelper(Class<T> baseClass) {
		this.baseClass = baseClass;
	}

	/**
	 * Filters a collection by given FilterSettings
	 * 
	 * @param collection
	 *            The collection to be filtered
	 * @param filterSettings
	 *            The settings according to which the collection will be
	 *            filtered
	 * @return The filtered collection
	 */
	public Collection<T> filterCollection(Collection<T> collection,
			FilterSettingsDTO filterSettings) {
		Collection<T> newCollection = new ArrayList<T>();
		GenericComparator<T> comparator = null;

		// filterSettings is still read unconditionally below, so it must not be null.
		if (filterSettings != null) {
			comparator = new GenericComparator<T>(baseClass,
					filterSettings.getSortBy(), filterSettings.getSortAsc());
		}

		if (comparator != null) {
			// Sorts the caller's collection in place. The collection must be a List, otherwise
			// ClassCastException is thrown.
			Collections
					.sort((List<T>) collection, comparator);
		}

		CollectionFilter<T> filter = new BaseConditionFilter<T>(
				filterSettings.getFilterConditions(),
				filterSettings.getIncrementalSearchCondition(), baseClass);

		// firstResult is 1-based. Example: with firstResult 3 and maxResults 2, matches 1 and 2
		// are skipped and matches 3 and 4 are returned. maxResults 0 yields an empty result.
		int skippedEntries = 1;
		int entryNo = 1;

		Iterator<T> it = filter.filter(collection).iterator();
		while (it.hasNext()) {
			if (skippedEntries < filterSettings.getFirstResult()
					|| entryNo > filterSettings.getMaxResults()) {
				skippedEntries++;
				it.next();
			} else {
				newCollection.add(it.next());
				entryNo++;
			}
			// Stops iterating as soon as maxResults items are taken.
			if (entryNo > filterSettings.getMaxResults())
				break;
		}

		return newCollection;
	}

	/**
	 * Counts every match, ignoring sorting and paging.
	 */
	public long filterCollectionCount(Collection<T> collection,
			FilterSettingsDTO filterSettings) {
		long entryNo = 0;

		CollectionFilter<T> filter = new BaseConditionFilter<T>(
				filterSettings.getFilterConditions(),
				filterSettings.getIncrementalSearchCondition(), baseClass);

		Iterator<T> it = filter.filter(collection).iterator();
		while (it.hasNext()) {
			entryNo++;
			it.next();
		}

		return entryNo;
	}

	/**
	 * Gets a item from a collection by its Id
	 * 
	 * @param collection
	 *            The collection to be filtered
	 * @param id
	 *            Id of object we look for
	 * @return Filtered object with given Id
	 */
	public T getById(Collection<T> collection, final long id) {
		return getBy(collection, id, "id");
	}

	/**
	 * Gets a item from a collection by property value
	 * 
	 * @param collection
	 *            The collection to be filtered
	 * @param id
	 *            value of the property we observe
	 * @param propName
	 *            name of the property we observe
	 * @return Filtered object with given property value
	 */
	public T getBy(Collection<T> collection, final long id,
			final String propName) {
		// A FastClass is created on every call.
		FastClass fClass = FastClass.create(baseClass);

		String methodName = "get" + propName.substring(0, 1).toUpperCase()
				+ propName.substring(1);
		final FastMethod method = fClass.getMethod(methodName, null);
		CollectionFilter<T> filter = new CollectionFilter<T>() {

			@Override
			public boolean passes(T item) {
				try {
					// The getter must return a Long. An Integer result throws ClassCastException
					// and a null result throws NullPointerException, and neither is caught here.
					if (((Long) method.invoke(item, null)).longValue() == id) {
						return true;
					}
				} catch (InvocationTargetException e) {
					// a failing getter counts as no match
				}

				return false;
			}
		};

		// Returns the first match. With no match, next() on an exhausted iterator throws
		// NoSuchElementException.
		return filter.filter(collection).iterator().next();
	}
}
