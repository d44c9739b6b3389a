/*
 * Bridges container session events to the user-control services. Sessions are recorded in a static
 * map keyed by session id, which SessionPluginImpl reads through getHttpSession to invalidate
 * sessions and to watch them idle. On session end it unregisters the logged user from the session
 * plugin and logs them out remotely. contextInitialized must obtain both collaborators from the
 * Spring context first; until then every session event is logged as an error and ignored.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.RemoteCommonUserServices;
import com.brireria.usercontrol.service.SessionPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Listener that detects session events
 *
 */
public class SessionListener implements HttpSessionListener, ServletContextListener {
	
	/**
	 * Name of the SessionListenerConfigProvider bean looked up in the root web application
	 * context.
	 */
	private static String CONFIG_PROVIDER = "sessionListenerConfigProvider";
	
	/**
	 * A collection of tracked sessions
	 */
	private static Map<String, Object> trackedSessions = Collections.synchronizedMap(new HashMap<String, Object>());
	
	private ApplicationContext context = null;
	private Logger logger = Logger.getLogger(SessionListener.class);
	private SessionPlugin sessionPlugin = null;
	private RemoteCommonUserServices remoteUserServices = null;
	
	/**
	 * Becomes true only when the provider supplies both the remote user services and the session
	 * plugin; sessions created while it is false are never tracked.
	 */
	private boolean initialized = false;

	/**
	 * A HttpSessionListener implementation that is used to detect 
	 * the user session start
	 * 
	 * @access public
	 * @return void
	 * @param event
	 */
	public void sessionCreated(HttpSessionEvent event) {
		if (!initialized) {
			logger.error("Session listener not initialized properly");
			return;
		}
		String id = event.getSession().getId();
		// The container session id is the key that getHttpSession and SessionIdleTracker later use
		// to find this session.
		trackedSessions.put(id, event.getSession());
		logger.debug("start sesji: " + id);				
	}

	/**
	 * A HttpSessionListener implementation that is used to detect 
	 * the user session end
	 * 
	 * @access public
	 * @return void
	 * @param event
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
		if (!initialized) {
			logger.error("Session listener not initialized properly");
			return;
		}
		
		logger.debug("destroyed: " + event.getSession().getId());
		// Removed before calling removeSession, so invalidateHttpSession there finds nothing for
		// this id and does not invalidate the session that is already being destroyed; idle
		// trackers for this id also stop on their next poll.
		trackedSessions.remove(event.getSession().getId());
		
		// Invalidate session for tracking user
		UserDTO authUser = (UserDTO) event.getSession().getAttribute("authenticatedUser");
		if (authUser != null) {
			logger.debug("destroyed: user " + authUser.getUser_login());
			// A reduced copy carrying login, names and id is what the remote logout receives.
			SimpleUserDTO u = new SimpleUserDTO(); 
			u.setUser_login(authUser.getUser_login());
			u.setFirst_name(authUser.getFirst_name());
			u.setLast_name(authUser.getLast_name());
			u.setUser_id(authUser.getUser_id());
			// Decrements the user's session count in the plugin; the plugin clears attributes only
			// when it can resolve a current session id.
			sessionPlugin.removeSession(authUser.getUser_login(), event.getSession().getId());
			
			// remotely logout user
			remoteUserServices.logoutUser(u);				
		}
		else {
			logger.info("unknown user for destroyed session id=" + event.getSession().getId());
		}
	}
	
	/**
	 * Method that makes it possible to get the HttpSession object
	 * by giving just session id
	 * 
	 * @access public
	 * @return HttpSession
	 * @param sessionId  The session id
	 */
	public static HttpSession getHttpSession(String sessionId) {
		// Returns null for ids never tracked or already destroyed.
		return (HttpSession)trackedSessions.get(sessionId);
	}

	/**
	 * ServletContextListener interface method
	 * 
	 * @access public
	 * @return void
	 */
	public void contextDestroyed(ServletContextEvent event) {
		logger.debug("context destroyed " + event.getServletContext().getServletContextName());
		context = null;
	}

	/**
	 * ServletContextListener interface method
	 * 
	 * @access public
	 * @return void
	 */
	public void contextInitialized(ServletContextEvent event) {
		logger.debug("Context init: " + event.getServletContext().getServletContextName());
		// Fetches the provider bean by name from the root web application context, because the
		// container, not Spring, creates this listener.
		context = WebApplicationContextUtils.getWebApplicationContext(event.getServletContext());
		SessionListenerConfigProvider cp = (SessionListenerConfigProvider)context.getBean(CONFIG_PROVIDER);
		if (cp == null) {
			logger.error("Cannot obtain config provider!");
		}
		else {
			remoteUserServices = cp.getRemoteUserServices();
			sessionPlugin = cp.getSessionPlugin();
			// Both collaborators are used in sessionDestroyed without null checks, so the listener
			// activates only when both are present.
			if (remoteUserServices != null && sessionPlugin != null) {
				initialized = true;
			}
		}
	}
}
