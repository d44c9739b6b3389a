/*
 * Checks that SessionPluginImpl keeps the user in whichever context the call comes in, with no
 * Flex request. One case uses an Axis2 session context set as the thread's current message
 * context. The other sets a session id under RemoteContext's "remote.session.id" property. Both
 * thread-bound values are reset after each test so later tests on the thread see neither.
 */
package com.brireria.usercontrol.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.InMemoryUserServer;
import com.brireria.example.Example;
import com.brireria.remote.RemoteContext;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.SessionContext;
import org.junit.After;
import org.junit.Test;

/** Session tracking outside a Flex request: in an Axis2 session context or the remote call context. */
public class SessionPluginImplTest {

	private final Example example = new Example();
	private final SessionPluginImpl sessionPlugin = example.context.getBean(SessionPluginImpl.class);
	private final InMemoryUserServer server = example.context.getBean(InMemoryUserServer.class);

	@After
	public void close() {
		MessageContext.setCurrentMessageContext(null);
		RemoteContext.setProperty("remote.session.id", null);
		example.close();
	}

	@Test
	public void axis2SessionContextHoldsTheUser() {
		SessionContext axisSession = new SessionContext();
		axisSession.setCookieID("axis-cookie-1");
		MessageContext message = new MessageContext();
		message.setSessionContext(axisSession);
		// Axis2 keeps the current message context per thread, and the plugin finds the session
		// through it.
		MessageContext.setCurrentMessageContext(message);

		UserDTO eve = server.getById(2);
		sessionPlugin.setUser(eve);

		assertEquals(eve, sessionPlugin.getUser());
		assertEquals("axis-cookie-1", sessionPlugin.getSessionId());
		// setUser also counts the session for the login and sets the Axis2 timeout to 1800
		// seconds, the same value HTTP sessions get in the proxy test.
		assertEquals(1, sessionPlugin.getSessionCount("eve"));
		assertEquals(1800, axisSession.sessionContextTimeoutInterval);
	}

	@Test
	public void remoteCallContextHoldsTheUser() {
		RemoteContext.setProperty("remote.session.id", "remote-1");

		UserDTO victor = server.getById(3);
		sessionPlugin.setUser(victor);

		assertEquals(victor, sessionPlugin.getUser());
		assertEquals("remote-1", sessionPlugin.getSessionId());
		// setUser also loads the user's rights map, keyed by class-qualified method name.
		assertTrue(sessionPlugin.getRightsMap().containsKey("com.brireria.common.service.InMemoryUserServer.saveUser"));
	}
}
