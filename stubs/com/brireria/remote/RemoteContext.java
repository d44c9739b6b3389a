/*
 * Stand-in for the maker's remoting module (com.brireria.remote), which cannot be had:
 * the properties of the remote call that the current thread serves.
 */
package com.brireria.remote;

import java.util.HashMap;
import java.util.Map;

public class RemoteContext {

	private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

	public static Object getProperty(String key) {
		return PROPERTIES.get().get(key);
	}

	public static void setProperty(String key, Object value) {
		PROPERTIES.get().put(key, value);
	}
}
