/*
 * Checks rights on the example's user server, whose methods run through trace as around advice.
 * Each login happens in a new session, so the thread's calls go to the newest user. trace refuses
 * a method whose configured right the user lacks and lets other methods through. verifyRights and
 * checkUserRight answer the same question directly. A hand-built join point shows that an
 * exception from the called method reaches the caller after a single run.
 */
package com.brireria.usercontrol.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.InMemoryUserServer;
import com.brireria.example.Example;
import com.brireria.usercontrol.common.SecurityServiceException;
import com.brireria.usercontrol.service.SecurityInterceptorService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.junit.After;
import org.junit.Test;

/** Rights checks: the example makes trace an around advice on the user server's methods. */
public class SecurityInterceptorServiceImplTest {

	private final Example example = new Example();
	private final SecurityInterceptorService security = example.context.getBean(SecurityInterceptorService.class);
	private final InMemoryUserServer server = example.context.getBean(InMemoryUserServer.class);

	@After
	public void close() {
		example.close();
	}

	/**
	 * The login is the password's prefix, as in "eve-secret".
	 */
	private UserDTO loginInNewSession(String login) {
		example.openSession();
		return example.login(login, login + "-secret");
	}

	@Test
	public void traceLetsThroughOnlyUsersWithTheMethodsRight() {
		UserDTO eve = loginInNewSession("eve");
		server.saveUser(eve);
		loginInNewSession("admin");
		server.saveUser(eve);

		UserDTO victor = loginInNewSession("victor");
		// getAllUsers needs no right (the rights file configures only saveUser), so even victor
		// may call it.
		assertEquals(3, server.getAllUsers().size());
		try {
			server.saveUser(victor);
			fail("victor lacks USER_EDIT");
		} catch (UndeclaredThrowableException expected) {
			// trace puts "SECURITY_EXCEPTION" straight before the configured message, while
			// verifyRights below puts " : " between them; both formats are fixed by these asserts.
			assertEquals("SECURITY_EXCEPTION: saving users needs USER_EDIT", expected.getUndeclaredThrowable().getMessage());
		}
	}

	@Test
	public void verifyRightsChecksTheMethodsRight() throws Exception {
		Method saveUser = InMemoryUserServer.class.getMethod("saveUser", UserDTO.class);
		loginInNewSession("eve");
		assertTrue(security.verifyRights(saveUser));
		loginInNewSession("admin");
		assertTrue(security.verifyRights(saveUser));

		loginInNewSession("victor");
		assertTrue(security.checkUserRight("USER_VIEW"));
		assertFalse(security.checkUserRight("USER_EDIT"));
		try {
			security.verifyRights(saveUser);
			fail("victor lacks USER_EDIT");
		} catch (SecurityServiceException expected) {
			assertEquals("SECURITY_EXCEPTION : saving users needs USER_EDIT", expected.getMessage());
		}
	}

	@Test
	public void traceRefusesACallWithoutLoginAndRunsAFailingMethodOnce() throws Throwable {
		// A session without a login has no rights map, and trace throws SessionExpiredException
		// itself, unwrapped.
		example.openSession();
		UserDTO changed = new UserDTO();
		changed.setUser_id(2L);
		try {
			server.saveUser(changed);
			fail("no login, no rights map in the session");
		} catch (SessionExpiredException expected) {
		}
		// The refused call never ran, so user 2 is unchanged.
		assertEquals("eve", server.getById(2).getUser_login());

		example.login("eve", "eve-secret");
		final int[] runs = { 0 };
		// One proxy implements both ProceedingJoinPoint and Signature: getSignature returns the
		// proxy itself, and any other method, getName among them, answers "getAllUsers", a method
		// with no configured right. proceed counts its runs and throws.
		ProceedingJoinPoint failingCall = (ProceedingJoinPoint) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ProceedingJoinPoint.class, Signature.class }, (call, method, args) -> {
					switch (method.getName()) {
					case "proceed":
						runs[0]++;
						throw new NullPointerException("in the called method");
					case "getTarget":
						return server;
					case "getSignature":
						return call;
					default:
						return "getAllUsers";
					}
				});
		try {
			((SecurityInterceptorServiceImpl) security).trace(failingCall);
			fail("the method's exception reaches the caller");
		} catch (NullPointerException expected) {
			// The exception from proceed reaches the caller unchanged, and proceed ran exactly
			// once.
			assertEquals(1, runs[0]);
		}
	}
}
