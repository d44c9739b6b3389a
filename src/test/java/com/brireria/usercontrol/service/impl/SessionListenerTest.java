/*
 * Checks SessionListener's lookup of HTTP sessions by id: a listener whose context was never
 * initialized tracks nothing, and the container timing a session out stops tracking it, drops the
 * user's session count to 0 and logs the user out on the server.
 */
package com.brireria.usercontrol.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brireria.common.service.InMemoryUserServer;
import com.brireria.example.Example;
import com.brireria.usercontrol.service.SessionPlugin;

import flex.messaging.FlexContext;

import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SessionListenerTest {

	@Test
	public void nothingIsTrackedBeforeTheContextIsInitialized() {
		// Neither the listener nor the session has been through a servlet context initialization.
		MockHttpSession session = new MockHttpSession();
		new SessionListener().sessionCreated(new HttpSessionEvent(session));

		assertNull(SessionListener.getHttpSession(session.getId()));
	}

	@Test
	public void destroyedSessionIsUntrackedAndItsUserLoggedOut() {
		Example example = new Example();
		try {
			MockHttpSession session = example.openSession();
			example.login("eve", "eve-secret");
			assertSame(session, SessionListener.getHttpSession(session.getId()));

			// the container times the session out, outside any Flex request
			FlexContext.clearThreadLocalObjects();
			session.invalidate();

			assertNull(SessionListener.getHttpSession(session.getId()));
			assertEquals(0, example.context.getBean(SessionPlugin.class).getSessionCount("eve"));
			assertFalse(example.context.getBean(InMemoryUserServer.class).getLoggedIn().contains("eve"));
		} finally {
			example.close();
		}
	}
}
