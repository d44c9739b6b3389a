package com.brireria.usercontrol.filters;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Date;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

import org.apache.log4j.Logger;

/**
 * Provides a function to compare two objects of the same type, by a specified
 * field.<br />
 * Used for ordering or sorting arrays and lists of objects.
 * 
 * @param <T>
 *            The type of the object to be sorted
 */
public class GenericComparator<T> implements Comparator<T> {

	/**
	 * The getter of the field by which the objects will be compared (defined by
	 * compareBy)
	 */
	private FastMethod getter;
	/**
	 * Specifies if ascending sort or not
	 */
	private boolean sortAsc;
	/**
	 * Specifies the name of the field by which the objects will be compared and
	 * sorted (must have public getter, i.e. "getName")
	 */
	private String compareBy;

	/**
	 * Constructs a comparator for T type
	 * 
	 * @param compareBy
	 * @param sortAsc
	 */
	@SuppressWarnings("unchecked")
	public GenericComparator(Class<T> cl, String compareBy, Boolean sortAsc) {
		this.compareBy = compareBy;
		// sortAsc must not be null, because unboxing it would throw NullPointerException.
		this.sortAsc = sortAsc;

		FastClass fClass = FastClass.create(cl);

		// Without compareBy, items sort by getId. Otherwise "name" becomes "getName".
		String methodName = "getId";
		if (this.compareBy != null) {
			methodName = "get"
					+ compareBy.substring(0, 1).toUpperCase()
					+ compareBy.substring(1);
		}
		getter = fClass.getMethod(methodName, null);

	}

	protected Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Compares two objects of the same type by the field defined on
	 * construction.
	 * 
	 * @param first
	 *            The first object to be compared
	 * @param second
	 *            The second object to be compared
	 */
	public int compare(T first, T second) {
		Object fComparableField = null;
		Object sComparableField = null;

		if (getter != null) {
			try {
				fComparableField = getter.invoke(first, null);
				sComparableField = getter.invoke(second, null);
			} catch (IllegalArgumentException e) {
				logger.error(e, e);
			} catch (InvocationTargetException e) {
				logger.error(e, e);
			}
		}

		int diff = 0;
		// Null values and getter failures count as equal, so Collections.sort, being stable, keeps
		// such items in their input order. Only the first value's type is tested, so the second
		// must match it. Types not listed below also compare as equal.
		if (fComparableField == null || sComparableField == null
				|| fComparableField.equals(sComparableField)) {
			diff = 0;
		} else if (fComparableField instanceof Integer
				|| fComparableField instanceof Long) {
			diff = Long.compare(((Number) fComparableField).longValue(),
					((Number) sComparableField).longValue());
		} else if (fComparableField instanceof String) {
			// Case is ignored, so "abc" against "ABD" is negative.
			diff = ((String) fComparableField)
					.compareToIgnoreCase((String) sComparableField);
		} else if (fComparableField instanceof Date) {
			diff = ((Date) fComparableField)
					.compareTo((Date) sComparableField);
		}
		// Descending order negates the result. Example: 3 against 5 gives -1 ascending and 1
		// descending.
		if (!sortAsc && diff != 0)
			diff *= -1;
		return diff;
	}
}
