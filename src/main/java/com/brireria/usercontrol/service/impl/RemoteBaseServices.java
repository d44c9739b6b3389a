/*
 * Gives remote service classes a Dozer mapper and uses it to convert each element of a collection
 * to a target type, keeping iteration order.
 */
package com.brireria.usercontrol.service.impl;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.dozer.util.mapping.MapperIF;

/**
 * Base class for remote bean components, providing utility methods and
 * conversion routines
 */
public abstract class RemoteBaseServices {

	private MapperIF mapperIF;

	public MapperIF getMapperIF() {
		return mapperIF;
	}

	public void setMapperIF(MapperIF mapperIF) {
		this.mapperIF = mapperIF;
	}

	protected Collection convertCollection(Collection collectionToConvert,
			Class type) {
		return convertCollection(collectionToConvert, type, null);
	}

	/**
	 * A non-null mapId selects a named mapping. The input collection must be non-null, and the
	 * result is a new ArrayList presized to its size.
	 */
	protected Collection convertCollection(Collection collectionToConvert,
			Class type, String mapId) {
		Collection result = new ArrayList(collectionToConvert.size());
		for (Object value : collectionToConvert) {
			result.add(mapId == null ? getMapperIF().map(value, type) : getMapperIF().map(value, 
			        type,mapId));
		}
		return result;
	}
}
