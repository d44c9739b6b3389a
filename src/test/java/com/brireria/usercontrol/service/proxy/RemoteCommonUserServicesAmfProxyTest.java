/*
 * Drives login, calls and logout through the AMF proxy of the example's context. Login needs the
 * session's seed before the RSA-encrypted password. It stores the user, the encrypted password and
 * the rights map in the HTTP session, and is refused past the profile's session limit. Calls
 * before login fail with SESSION_INVALID. Logout untracks the session, invalidates it and logs the
 * user out on the server.
 */
package com.brireria.usercontrol.service.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.InMemoryUserServer;
import com.brireria.example.Example;
import com.brireria.usercontrol.common.SecurityServiceException;
import com.brireria.usercontrol.service.SessionPlugin;
import com.brireria.usercontrol.service.impl.RemoteUserServicesProxyImpl;
import com.brireria.usercontrol.service.impl.SessionListener;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Login, calls and logout through the AMF proxy, as the example's context joins it. */
public class RemoteCommonUserServicesAmfProxyTest {

	private final Example example = new Example();
	private final SessionPlugin sessionPlugin = example.context.getBean(SessionPlugin.class);
	private final InMemoryUserServer server = example.context.getBean(InMemoryUserServer.class);
	private final RemoteUserServicesProxyImpl proxy = example.context.getBean(RemoteUserServicesProxyImpl.class);

	@After
	public void close() {
		example.close();
	}

	@Test
	public void loginKeepsUserPasswordAndRightsInTheSession() {
		MockHttpSession session = example.openSession();
		UserDTO eve = example.login("eve", "eve-secret");

		assertEquals("eve", eve.getUser_login());
		assertEquals(eve, session.getAttribute("authenticatedUser"));
		// The session keeps the password encrypted; decrypting it with the private exponent and
		// modulus gives the plain password, without the seed.
		assertEquals("eve-secret", RemoteUserServicesProxyImpl.decrypt((String) session.getAttribute("authenticatedUserPassword"),
				proxy.getPrivateExponent(), proxy.getPublicModulus()));
		assertTrue(((Map<?, ?>) session.getAttribute("rightsConfiguration"))
				.containsKey("com.brireria.common.service.InMemoryUserServer.saveUser"));
		// The session times out after 1800 seconds of inactivity.
		assertEquals(1800, session.getMaxInactiveInterval());
		assertTrue(server.getLoggedIn().contains("eve"));
	}

	@Test
	public void loginFailsOnAWrongSeedOrPassword() {
		example.openSession();
		// A seed is asked for, so the first attempt fails only because its prefix is not that
		// seed.
		example.amf.getAuthSeed();
		try {
			example.amf.authenticateUser("eve", RemoteUserServicesProxyImpl.encrypt("17.eve-secret", proxy.getPublicModulus()));
			fail("a password without the session's seed must be refused");
		} catch (SecurityException expected) {
		}
		try {
			// The second attempt has no seed prefix at all and is refused as well.
			example.amf.authenticateUser("eve", RemoteUserServicesProxyImpl.encrypt("eve-secret", proxy.getPublicModulus()));
			fail("a password without a seed asked for must be refused");
		} catch (SecurityException expected) {
		}
		// A wrong password with the right seed returns null rather than throwing, and no user is
		// kept.
		assertNull(example.login("eve", "adam-secret"));
		assertNull(sessionPlugin.getUser());
	}

	@Test
	public void loginPastTheProfilesSessionLimitIsRefused() {
		example.openSession();
		example.login("eve", "eve-secret");
		// A second session for eve is refused with MAX_CONCURRENT_SESSIONS, and only the first
		// stays counted.
		example.openSession();
		try {
			example.login("eve", "eve-secret");
			fail("eve's profile allows one session");
		} catch (RuntimeException expected) {
			assertEquals("MAX_CONCURRENT_SESSIONS", expected.getMessage());
		}
		assertEquals(1, sessionPlugin.getSessionCount("eve"));
	}

	@Test
	public void callsNeedALoginAndReachTheUserServer() {
		example.openSession();
		try {
			example.amf.getAllUsers();
			fail("no session yet");
		} catch (UndeclaredThrowableException expected) {
			// Without a login, the proxy's SecurityServiceException reaches the caller wrapped,
			// with the message SESSION_INVALID.
			assertEquals("SESSION_INVALID", ((SecurityServiceException) expected.getUndeclaredThrowable()).getMessage());
		}

		UserDTO admin = example.login("admin", "admin-secret");
		assertEquals(3, example.amf.getAllUsers().size());
		admin.setLast_name("Administrator");
		// Saving through the proxy changes the server's user and records the password as
		// previousPassword.
		example.amf.saveUser(admin);
		assertEquals("Administrator", server.getById(1).getLast_name());
		assertEquals("admin-secret", server.getById(1).getPreviousPassword());
		assertTrue(example.amf.getPassChangeFlag("victor"));
	}

	@Test
	public void logoutUntracksAndInvalidatesTheSession() {
		MockHttpSession session = example.openSession();
		UserDTO eve = example.login("eve", "eve-secret");
		assertEquals(session, SessionListener.getHttpSession(session.getId()));

		// Logout invalidates the session, which through Example's invalidate override also fires
		// sessionDestroyed.
		example.amf.logoutUser(eve);

		assertEquals(0, sessionPlugin.getSessionCount("eve"));
		assertTrue(session.isInvalid());
		assertNull(SessionListener.getHttpSession(session.getId()));
		assertFalse(server.getLoggedIn().contains("eve"));
	}
}
