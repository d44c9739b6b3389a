/*
 * Keeps the logged user, their password and their rights map as attributes of whichever session is
 * current: the Flex HTTP session, then the Axis2 session context, then RemoteContext when it
 * carries remote.session.id. setUser stores the user and rights map. With session management
 * enabled it also applies the profile timeout and registers the session under the user's login.
 * removeSession reverses this and invalidates the session. The per-login session lists, counts and
 * login times are shared maps, changed only inside synchronized methods.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.dto.ProfileDTO;
import com.brireria.common.dto.UserDTO;
import com.brireria.remote.RemoteContext;
import com.brireria.usercontrol.common.UsercontrolConfiguration;
import com.brireria.usercontrol.service.SessionPlugin;

import flex.messaging.FlexContext;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.SessionContext;
import org.apache.log4j.Logger;

/**
 * Class that manages session attributes. It has methods that are mainly
 * responsible for retrieval of the current logged user, and for his session
 * tracking. 
 * 
 * Depending on the context, for different clients Flex Session, or Axis2 Session Context
 * are specified (Axis2 context for web services). 
 * 
 */
public class SessionPluginImpl implements SessionPlugin {

	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * A collection of users. One user (username) may be associated with many
	 * sessions (each session has its ID)
	 */
	protected HashMap<String, ArrayList<String>> trackedSessions = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps a session id to the System.currentTimeMillis value recorded at its last addSession;
	 * getTimeElapsed returns this raw start time.
	 */
	protected HashMap<String, Long> loginTime = new HashMap<String, Long>();

	/**
	 * Number of sessions for user specific user
	 */
	protected HashMap<String, Integer> sessionCount = new HashMap<String, Integer>();

	/**
	 * The object thas contains the list of rights configured for current session
	 */
	protected UsercontrolConfiguration rightsConfigurationForSession;

	/**
	 * Determines whether multi session management is enabled. By default it
	 * will be disabled.
	 */
	protected Boolean sessionManagementEnabled = false;

	/**
	 * Get the current logged user from the HttpSession
	 * 
	 * @access public
	 * @return UserDTO
	 */
	public UserDTO getUser() {
		logger.debug("getUser() called.");
		UserDTO user = null;
		// Null when no session context is active or nobody has logged in to it.
		user = (UserDTO) getSessionAttribute("authenticatedUser");
		logger.debug("Returning from getUser()");
		return user;
	}

	/**
	 * Set the current user
	 * 
	 * @access public
	 * @return void
	 */
	public void setUser(UserDTO user) {

		if (user != null) {
			logger.debug("setUser(...) called, username=" + user.getFirst_name() + " " + user.getLast_name());
			// rightsConfigurationForSession must be injected before the first setUser with a
			// non-null user.
			Map rightsConfigurationHash = rightsConfigurationForSession
					.obtainUsercontrolConfiguration();
			setSessionAttribute("authenticatedUser", user);
			// The rights map is stored beside the user; getRightsMap, and through it the security
			// interceptor, read it back from the session.
			setSessionAttribute("rightsConfiguration", rightsConfigurationHash);

			if (user != null && sessionManagementEnabled) {
				ProfileDTO profile = user.getProfile();
				int timeout;
				if (profile != null) {
					// The profile value is in minutes and is converted to seconds: 30 becomes
					// 1800. A value of 0 is passed on unchanged, and setSessionMaxInactiveInterval
					// turns it into no timeout; a negative value also passes unchanged.
					if (profile.getSession_timeout() > 0) {
						// profile stores session timeout in minutes
						timeout = ((int) profile.getSession_timeout()) * 60; 
					} else {
						timeout = (int) profile.getSession_timeout();
					}

					logger.info("setting session timeout " + timeout + "for user " + user.getUser_login());
					setSessionMaxInactiveInterval(timeout);
				}
				// Sessions are counted per login only while session management is enabled.
				addSession(user.getUser_login(), getSessionId());

				logger.info("User " + user.getFirst_name() + " "
						+ user.getLast_name() + " associated with session "
						+ getSessionId() + ".");
			}

			logger.debug("Returning from setUser()");
		} else {
			logger.debug("setUser(null) called");
		}
	}

	/**
	 * Returns the rights configuration map stored in the session.
	 * Throws {@link SessionExpiredException} when it is missing.
	 * 
	 * @access public
	 * @return Map
	 */
	public Map getRightsMap() {
		logger.debug("getRightsMap() called.");
		Map map = null;
		map = (Map) getSessionAttribute("rightsConfiguration");

		// A missing map is treated as an expired session, and its empty stack trace keeps the
		// throw cheap.
		if (map == null) {
			SessionExpiredException ex = new SessionExpiredException();
			ex.emptyStackTrace();
			throw ex;
		}

		logger.debug("Returning from getRightsMap()");

		return map;
	}

	public UsercontrolConfiguration getRightsConfigurationForSession() {
		return rightsConfigurationForSession;
	}

	public void setRightsConfigurationForSession(
			UsercontrolConfiguration rightsconfigurationForSession) {
		this.rightsConfigurationForSession = rightsconfigurationForSession;
	}

	/**
	 * Adds a user session to the collection of user sessions
	 * 
	 * @access public
	 * @return void
	 * @param userLogin
	 *            The user
	 * @param sessionId
	 *            The session id
	 */
	public synchronized void addSession(String userLogin, String sessionId) {
		logger.info("Add session " + sessionId + " for user " + userLogin);
		Integer sCount = sessionCount.get(userLogin);
		ArrayList<String> sessionList = trackedSessions.get(userLogin);

		if (sessionList == null) {
			sessionList = new ArrayList<String>();
		}

		// Example: the first call for bob with s1 gives count 1 and list [s1]; s2 then gives count
		// 2 and [s1, s2]; repeating s2 changes neither.
		if (sCount == null) {
			sCount = new Integer(1);
			sessionCount.put(userLogin, sCount);
		} else if (!sessionList.contains(sessionId)) {
			sessionCount.put(userLogin, sCount + 1);
		}

		if (!sessionList.contains(sessionId)) {
			sessionList.add(sessionId);
		}
		trackedSessions.put(userLogin, sessionList);

		// register time
		loginTime.put(sessionId, System.currentTimeMillis());

		logger.info(sessionList.size() + " in collection for user " + userLogin);

		// The idle tracker thread is started only when debug logging is on, one thread per call,
		// and it polls until SessionListener stops tracking the id.
		if (logger.isDebugEnabled()) {
			printSessions(userLogin);
			// start session idle tracker
			new Thread(new SessionIdleTracker(sessionId)).start();
		}
	}

	/**
	 * Removes a user session from the collection of user sessions
	 * 
	 * @access public
	 * @return void
	 * @param userLogin
	 *            The user
	 * @param sessionId
	 *            The session id
	 */
	synchronized public void removeSession(String userLogin, String sessionId) {
		logger.info("remove session " + sessionId + " for user " + userLogin);
		ArrayList<String> sessionList = trackedSessions.get(userLogin);
		Integer sCount;

		// The count drops only when the id is in the user's list, for example from 2 to 1; an
		// entry that reaches 0 stays in the map.
		if (sessionList != null && sessionList.contains(sessionId)) {
			sCount = sessionCount.get(userLogin);
			if (sCount != null) {
				sessionCount.put(userLogin, sCount - 1);
			}
		}

		// Attribute removal and sessionInvalidate act on the current request's session, while
		// invalidateHttpSession targets the session with the given id through SessionListener's
		// map.
		if (getSessionId() != null) {
			logger.info("Removing attributes, invalidating session "
					+ sessionId);

			if (sessionList == null) {
				logger.debug("sessionList for user " + userLogin + "is null");
			} else {
				sessionList.remove(sessionId);
			}
			removeSessionAttribute("authenticatedUser");
			removeSessionAttribute("authenticatedUserPassword");
			removeSessionAttribute("rightsConfiguration");
			sessionInvalidate();
			invalidateHttpSession(sessionId);
			
			// clear time
			loginTime.remove(sessionId);
		}

		if (logger.isDebugEnabled()) {
			printSessions(userLogin);
		}
	}

	/**
	 * Invalidate user http session
	 * 
	 * @param sessionId
	 *            Session id to invalidate
	 */
	protected void invalidateHttpSession(String sessionId) {
		// Null when the id is untracked or was already removed in sessionDestroyed, and then
		// nothing is invalidated.
		HttpSession session = SessionListener.getHttpSession(sessionId);
		if (session != null) {
			session.invalidate();
		}
	}

	/**
	 * Returns the number of sessions existing for a given user
	 * 
	 * @access public
	 * @return int
	 * @param userLogin
	 *            Login to count the sessions for.
	 */
	public synchronized int getSessionCount(String userLogin) {
		logger.debug("sessionCount requested for user " + userLogin);
		// A login that was never added yields 0.
		Integer sessions = sessionCount.get(userLogin);
		int val = 0;
		if (sessions != null) {
			val = sessions;
		}

		logger.info(val + " sessions counted for user " + userLogin);
		return val;
	}

	/**
	 * Prints the currently bound sessions. This might be useful mostly for debugging purposes.
	 * 
	 * @param userLogin  Login to print the sessions for.
	 */
	protected void printSessions(String userLogin) {
		// Called from addSession and removeSession while they hold the instance lock.
		ArrayList<String> sessions = trackedSessions.get(userLogin);
		if (sessions != null) {
			for (String a : sessions) {
				logger.debug("*** " + a);
			}
		} else {
			logger.debug("no sessions for " + userLogin);
		}
	}
	

	/**
	 * Stores an attribute in whichever session implementation is available
	 */
	public void setSessionAttribute(String key, Object value) {
		// The Flex session takes precedence over Axis2, and Axis2 over RemoteContext; with none
		// active the value is silently dropped.
		if (getFlexSession() != null) {
			getFlexSession().setAttribute(key, value);
		} else if (getAxisContext() != null) {
			getAxisContext().setProperty(key, value);
		} else if (RemoteContext.getProperty("remote.session.id") != null) {
			RemoteContext.setProperty(key, value);
		}
	}

	public Object getSessionAttribute(String key) {
		Object result = null;
		// Uses the same precedence as setSessionAttribute, and returns null when no session
		// context is active.
		if (getFlexSession() != null) {
			result = getFlexSession().getAttribute(key);
		} else if (getAxisContext() != null) {
			result = getAxisContext().getProperty(key);
		} else if (RemoteContext.getProperty("remote.session.id") != null) {
			result = RemoteContext.getProperty(key);
		}
		return result;
	}

	public void removeSessionAttribute(String key) {
		// TODO Move the handling to strategy design pattern
		if (getFlexSession() != null) {
			getFlexSession().removeAttribute(key);
		} else if (getAxisContext() != null) {
			getAxisContext().removeProperty(key);
		} else if (RemoteContext.getProperty("remote.session.id") != null) {
			// RemoteContext has no removal, so the key is overwritten with null.
			RemoteContext.setProperty(key, null);
		}
	}

	public String getSessionId() {
		String value = null;
		if (getFlexSession() != null) {
			value = getFlexSession().getId();
		} else if (getAxisContext() != null) {
			// For Axis2 the session id is the context's cookie id.
			value = getAxisContext().getCookieID();
		} else if (RemoteContext.getProperty("remote.session.id") != null) {
			value = RemoteContext.getProperty("remote.session.id").toString();
		}
		return value;
	}

	/**
	 * Only the Flex and Axis2 sessions get a timeout; under RemoteContext the call does nothing.
	 */
	protected void setSessionMaxInactiveInterval(int timeout) {
		// TODO Move the handling to strategy design pattern		
		if (getFlexSession() != null) {
			// A servlet session with a non-positive interval never expires, so 0 becomes -1.
			if (timeout == 0) {
				// no session timeout - invalidation is done manually
				timeout = -1;
			}
			getFlexSession().setMaxInactiveInterval(timeout);
		} else if (getAxisContext() != null) {
			// Axis2 has no "never" value here, so 0 becomes the largest int.
			if (timeout == 0) {
				// no session timeout - invalidation is done manually
				timeout = Integer.MAX_VALUE;
			}
			getAxisContext().sessionContextTimeoutInterval = timeout;
		}
	}

	protected void sessionInvalidate() {
		// Only the Flex HTTP session can be invalidated; under Axis2 or RemoteContext this does
		// nothing.
		if (getFlexSession() != null) {
			getFlexSession().invalidate();
		} else if (getAxisContext() != null) {
			// no way to invalidate the session - no such WS method
		}
	}

	/**
	 * Method that obtains the flex session object
	 * 
	 * @return the HTTP session of the current Flex request, or null
	 */
	protected HttpSession getFlexSession() {
		HttpSession session = null;
		if (FlexContext.getHttpRequest() != null) {
			// getSession(false) never creates a session, so a request without one falls through to
			// the Axis2 or RemoteContext checks.
			session = FlexContext.getHttpRequest().getSession(false);
		}
		return session;
	}

	/**
	 * Method that obtains the Axis2 session context
	 * 
	 * @return the session context of the current Axis2 message, or null
	 */
	protected SessionContext getAxisContext() {
		SessionContext context = null;
		// Reads the Axis2 message context bound to the current thread; it is null outside web
		// service calls.
		if (MessageContext.getCurrentMessageContext() != null) {
			context = MessageContext.getCurrentMessageContext()
					.getSessionContext();
		}
		return context;
	}

	/**
	 * @param sessionManagementEnabled the sessionManagementEnabled to set
	 */
	public void setSessionManagementEnabled(Boolean sessionManagementEnabled) {
		this.sessionManagementEnabled = sessionManagementEnabled;
	}

	/**
	 * @return the sessionManagementEnabled
	 */
	public Boolean isSessionManagementEnabled() {
		return sessionManagementEnabled;
	}
	
	/**
	 * Returns the stored start time in milliseconds, or null for an unknown or removed session.
	 */
	public synchronized Long getTimeElapsed(String sessionId) {
		return loginTime.get(sessionId);
	}
	
	/**
	 * Polls SessionListener every 5 seconds and traces the session's last access time, stopping
	 * when the id is no longer tracked or the thread is interrupted.
	 */
	protected class SessionIdleTracker implements Runnable {
		private String sessionId;
		
		public SessionIdleTracker(String sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		public void run() {
			while (true) {
				HttpSession sess = SessionListener.getHttpSession(sessionId);
				if (sess == null) {
					logger.debug(sessionId + " is null @ getHttpSession");
					break; 
				} else {
					logger.trace(sessionId + " accessed " + (new Date(sess.getLastAccessedTime())).toGMTString());
				} 
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					logger.debug(ex, ex);
					break;
				}
			}
		}
		
	}

	public String getPassword() {
		logger.debug("getPassword() called.");
		String password = null;
		// The password sits in the same session as the user, and removeSession clears it together
		// with the other attributes.
		password = (String) getSessionAttribute("authenticatedUserPassword");
		logger.debug("Returning from getPassword()");
		return password;
	}

	public void setPassword(String password) {
		logger.debug("setPassword(...) called.");
		setSessionAttribute("authenticatedUserPassword", password);
		logger.debug("Returning from setPassword(...)");
	}  
	
}
