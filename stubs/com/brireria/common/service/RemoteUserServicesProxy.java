/*
 * Stand-in for the maker's common module (com.brireria.common.service), which cannot be had:
 * what the AMF proxy of the user services offers beyond the user server's interface.
 */
package com.brireria.common.service;

public interface RemoteUserServicesProxy extends RemoteCommonUserServices {

	String getAuthSeed();
}
