/*
 * Filters a collection by a test that subclasses supply: filter calls passes once per item, in
 * iteration order, and copies the items that pass into a new list, leaving the input unchanged.
 */
package com.brireria.usercontrol.filters;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class of the collection filters: subclasses decide which items pass.
 * 
 * @param <T>
 */
public abstract class CollectionFilter<T> {

	/**
	 * Decides whether an item passes the filter
	 * 
	 * @param item
	 *            the item
	 * @return true, if the item passes
	 */
	public abstract boolean passes(T item);

	/**
	 * Returns the items that pass, in the order of the given collection
	 * 
	 * @param collection
	 *            The collection to be filtered
	 * @return The items that pass
	 */
	public Collection<T> filter(Collection<T> collection) {
		// A new list is always returned, empty for an empty input; a null collection throws
		// NullPointerException at the loop.
		Collection<T> result = new ArrayList<T>();
		for (T item : collection) {
			if (passes(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
