/*
 * Boots the web application outside a servlet container and drives it as a Flex client would. The
 * constructor starts the context loader and then the session listener on one shared servlet
 * context, and looks up the AMF proxy bean. openSession and use bind a session to the current
 * thread through FlexContext's thread-local request, so a session must be bound before login or
 * any AMF call. main logs two users in, in separate sessions. It prints the tabs each may see, has
 * one saveUser call allowed and one refused, then logs both out and calls close.
 */
package com.brireria.example;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.service.RemoteUserServicesProxy;
import com.brireria.usercontrol.common.UsercontrolConfiguration;
import com.brireria.usercontrol.common.UsercontrolFrontendElement;
import com.brireria.usercontrol.service.SecurityInterceptorService;
import com.brireria.usercontrol.service.SessionPlugin;
import com.brireria.usercontrol.service.impl.RemoteUserServicesProxyImpl;
import com.brireria.usercontrol.service.impl.SessionListener;

import flex.messaging.FlexContext;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The caller's side. spring-test's mocks play the servlet container, which starts the web
 * application context and the session listener, and BlazeDS, which hands each AMF call the HTTP
 * request it came with.
 */
public class Example {

	/**
	 * Shared by the context loader, the session listener, every session and every request, so all
	 * of them see the same application.
	 */
	private final MockServletContext servletContext = new MockServletContext();
	/**
	 * The same instance receives contextInitialized and every session event; the invalidate
	 * override in openSession routes destroy events to it.
	 */
	private final SessionListener sessionListener = new SessionListener();
	private final ContextLoaderListener contextLoader = new ContextLoaderListener();
	public final WebApplicationContext context;
	public final RemoteUserServicesProxy amf;

	public Example() {
		// The context loader reads its bean definitions from this init parameter, so it has to be
		// set before contextInitialized runs.
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:example-context.xml");
		contextLoader.contextInitialized(new ServletContextEvent(servletContext));
		// The listener is initialized after the context exists; SessionListenerTest shows that a
		// listener which never got contextInitialized tracks no sessions.
		sessionListener.contextInitialized(new ServletContextEvent(servletContext));
		// Throws IllegalStateException if the loader registered no context, so a broken bean file
		// fails here rather than at the first call.
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		amf = context.getBean("remoteUserServicesAmfProxy", RemoteUserServicesProxy.class);
	}

	/** A new HTTP session, as the container makes it: invalidating it fires sessionDestroyed. */
	public MockHttpSession openSession() {
		// MockHttpSession alone notifies no listener, so invalidate reports the destroy first,
		// while super.invalidate has not yet cleared the attributes the listener may read.
		MockHttpSession session = new MockHttpSession(servletContext) {
			@Override
			public void invalidate() {
				sessionListener.sessionDestroyed(new HttpSessionEvent(this));
				super.invalidate();
			}
		};
		// The created event comes before the session is bound, so SessionListener.getHttpSession
		// can find it by id from the first call on.
		sessionListener.sessionCreated(new HttpSessionEvent(session));
		use(session);
		return session;
	}

	/** The next AMF calls of this thread come in a request of that session. */
	public void use(MockHttpSession session) {
		// Each use builds a fresh request; only the session carries state from one call to the
		// next.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.setSession(session);
		FlexContext.setThreadLocalHttpRequest(request);
	}

	/** Logs in as the Flex client does: the password follows the seed, RSA-encrypted. */
	public UserDTO login(String login, String password) {
		// The seed must be asked for in this session before authenticating; the proxy test shows a
		// password without it, or behind another prefix, is refused.
		String seed = amf.getAuthSeed();
		// The modulus comes from the implementation bean; the proxy test decrypts stored passwords
		// with that bean's private exponent and this modulus.
		String modulus = context.getBean(RemoteUserServicesProxyImpl.class).getPublicModulus();
		// The seed and password are joined with no separator before encryption. A wrong password
		// yields null rather than an exception.
		return amf.authenticateUser(login, RemoteUserServicesProxyImpl.encrypt(seed + password, modulus));
	}

	/** Stops the web application, as the container does. */
	public void close() {
		// The thread's Flex request is dropped first, so nothing later on this thread sees a
		// request of the stopped application.
		FlexContext.clearThreadLocalObjects();
		// Only the context is destroyed; open sessions are not invalidated here.
		contextLoader.contextDestroyed(new ServletContextEvent(servletContext));
	}

	public static void main(String[] args) {
		Example example = new Example();
		SessionPlugin sessionPlugin = example.context.getBean(SessionPlugin.class);
		SecurityInterceptorService security = example.context.getBean(SecurityInterceptorService.class);

		MockHttpSession eveSession = example.openSession();
		UserDTO eve = example.login("eve", "eve-secret");
		System.out.println("Logged in: " + eve.getFirst_name() + " " + eve.getLast_name() + " (" + eve.getUser_login()
				+ "), session " + eveSession.getId());
		printTabs(example, security);
		example.amf.saveUser(eve);
		System.out.println("saveUser as eve: allowed");

		// openSession also rebinds the thread, so victor's login and calls run in victorSession
		// while eveSession stays logged in.
		MockHttpSession victorSession = example.openSession();
		UserDTO victor = example.login("victor", "victor-secret");
		System.out.println("Logged in: " + victor.getUser_login() + ", session " + victorSession.getId());
		printTabs(example, security);
		try {
			example.amf.saveUser(victor);
			System.out.println("saveUser as victor: allowed");
		} catch (UndeclaredThrowableException e) {
			// The refusal arrives as UndeclaredThrowableException because the proxy's interface
			// method does not declare the checked security exception; the message is read from the
			// wrapped cause.
			System.out.println("saveUser as victor: refused, " + e.getUndeclaredThrowable().getMessage());
		}
		// Victor is logged out while his session is still bound; use(eveSession) then rebinds,
		// otherwise eve's logout would run in victor's invalidated session.
		example.amf.logoutUser(victor);
		example.use(eveSession);
		example.amf.logoutUser(eve);
		// The proxy test expects both counts to be 0 after logout and eve's session to be invalid.
		System.out.println("Logged out: victor and eve; sessions left: " + sessionPlugin.getSessionCount("victor") + " and "
				+ sessionPlugin.getSessionCount("eve") + "; eve's session invalid: " + eveSession.isInvalid());
		example.close();
	}

	/** The frontend tabs of the application, as the logged user's rights allow them. */
	private static void printTabs(Example example, SecurityInterceptorService security) {
		// Element 0 of the list is the application's right and element 1 its tabs. The application
		// name has to exist in the frontend file, because for unknown names the list is empty and
		// get(1) fails.
		List<?> frontend = example.context.getBean(UsercontrolConfiguration.class)
				.obtainUsercontrolFrontendConfigurationList("administration");
		for (Object tab : (List<?>) frontend.get(1)) {
			UsercontrolFrontendElement element = (UsercontrolFrontendElement) tab;
			// A tab is shown only if the logged user holds its right; victor has USER_VIEW but not
			// USER_EDIT, so the editUser tab is hidden for him.
			System.out.println("Tab " + element.getTabNumber() + " '" + element.getTab() + "': "
					+ (security.checkUserRight(element.getRight()) ? "shown" : "hidden"));
		}
	}
}
