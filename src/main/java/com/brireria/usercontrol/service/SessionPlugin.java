/*
 * Per-session store of the logged user, password, rights map and other attributes, plus a count of
 * open sessions for each login.
 */
package com.brireria.usercontrol.service;

import com.brireria.common.dto.UserDTO;

import java.util.Map;

/**
 * Keeps the logged user and his session attributes, and tracks the sessions of each user
 */
public interface SessionPlugin {

	UserDTO getUser();

	void setUser(UserDTO user);

	void setPassword(String password);

	Map getRightsMap();

	void removeSession(String userLogin, String sessionId);

	/**
	 * Tests expect 0 here once the user has logged out or the session has been invalidated.
	 */
	int getSessionCount(String userLogin);

	void setSessionAttribute(String key, Object value);

	Object getSessionAttribute(String key);

	void removeSessionAttribute(String key);

	Boolean isSessionManagementEnabled();
}
