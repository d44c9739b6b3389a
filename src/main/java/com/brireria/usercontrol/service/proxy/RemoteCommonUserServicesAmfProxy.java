/*
 * Routes calls on the remote user service so that login-related operations reach the delegate
 * without a session check, while every other call goes through the session-checking path inherited
 * from RequireSessionProxy.
 */
package com.brireria.usercontrol.service.proxy;

import com.brireria.common.service.RemoteCommonUserServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteCommonUserServicesAmfProxy extends RequireSessionProxy<RemoteCommonUserServices> {

	/**
	 * These are matched as name prefixes, so a method such as authenticateUser is also let through
	 * without a session.
	 */
	private static final String[] METHODS_TO_CALL_WITHOUT_AUTHENTICATION = new String[] { "authenticate", "logout",
			"remindUserPassword", "getAuthSeed", "getPassChangeFlag" };

	@Override
	public Object doInvoke(Object target, Method method, Object[] args) throws Throwable {
		if (delegate == null) {
			initDelegate();
		}
		boolean callWithoutAuth = false;
		if (method != null && method.getName() != null) {
			for (String n : METHODS_TO_CALL_WITHOUT_AUTHENTICATION) {
				if (method.getName().startsWith(n)) {
					callWithoutAuth = true;
					break;
				}
			}
		}

		Object result = null;
		if (callWithoutAuth) {
			try {
				result = method.invoke(delegate, args);
			} catch (InvocationTargetException invTargetEx) {
				throw invTargetEx.getTargetException();
			}
		} else {
			result = super.doInvoke(target, method, args);
		}

		return result;
	}

}
