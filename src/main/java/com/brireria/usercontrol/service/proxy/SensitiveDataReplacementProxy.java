/*
 * Wraps the session-checked call of RequireSessionProxy with a two-way password swap: before the
 * call, arguments get their real passwords back, and after it the returned value gets
 * placeholders. Subclasses define which class carries credentials and how each swap is done. The
 * swap methods return nothing, so they act on the passed object itself. Delete and remove methods
 * skip the argument step.
 */
package com.brireria.usercontrol.service.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

/**
 * Replaces user credential passwords with placeholders in returned values and
 * restores them in call arguments
 */
public abstract class SensitiveDataReplacementProxy<T> extends RequireSessionProxy<T> {

	/**
	 * Matched as substrings of the method name, so both deleteUser and removeAll skip restoring
	 * passwords in their arguments.
	 */
	protected String[] deleteMethodNames = new String[] { "delete", "remove" };

	@Override
	public Object doInvoke(Object target, Method method, Object[] args) throws Throwable {
		logger.trace("@doInvoke inner");

		Object result = null;
		try {
			logger.trace("before method " + method.getName());

			boolean isDeleteMethod = false;
			for (String n : deleteMethodNames) {
				if (method.getName().contains(n)) {
					isDeleteMethod = true;
					break;
				}
			}
			// Null or empty argument arrays skip the restore step, and each non-null argument is
			// handled on its own.
			if (!isDeleteMethod && args != null && args.length > 0) {
				for (Object o : args) {
					if (o != null) {
						restoreCredentialPasswords(o);
					}
				}
			}

			result = super.doInvoke(target, method, args);
			// Runs only after a successful call; a null result is left as it is.
			cleanCredentialPasswords(result);
		} catch (InvocationTargetException invTargetEx) {
			// Logged at error level here before being rethrown to the caller.
			logger.error(invTargetEx, invTargetEx);
			throw invTargetEx.getTargetException();
		} catch (Throwable e) {
			logger.error(e, e);
			throw e;
		} finally {
			logger.trace("after method " + method.getName());
		}

		return result;
	}

	/**
	 * Handles a protected object directly, or a collection or array of them. A scan stops at the
	 * first non-null element of another class, so for [cred, null, other, cred] only the first
	 * cred gets a placeholder.
	 */
	private void cleanCredentialPasswords(Object o) {
		if (o != null) {
			if (getProtectedClass().isAssignableFrom(o.getClass())) {
				replacePasswordWithPlaceholder(o);
			} else {
				if (o instanceof Collection) {
					Collection<?> c = (Collection<?>) o;
					for (Object oo : c) {
						if (oo == null) continue;
						if (getProtectedClass().isAssignableFrom(oo.getClass())) {
							replacePasswordWithPlaceholder(oo);
						} else {
							break;
						}
					}
				} else if (o instanceof Set) {
					Set<?> s = (Set<?>) o;
					for (Object oo : s) {
						if (getProtectedClass().isAssignableFrom(oo.getClass())) {
							replacePasswordWithPlaceholder(oo);
						} else {
							break;
						}
					}
				} else if (o instanceof Object[]) {
					for (int i = 0; i < ((Object[]) o).length; i++) {
						Object oo = ((Object[]) o)[i];
						if (oo == null) continue;
						if (getProtectedClass().isAssignableFrom(oo.getClass())) {
							replacePasswordWithPlaceholder(oo);
						} else {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Mirrors cleanCredentialPasswords with the same scan rule; callers must pass a non-null
	 * object, since the class check reads its type first.
	 */
	private void restoreCredentialPasswords(Object o) {
		if (getProtectedClass().isAssignableFrom(o.getClass())) {
			replacePlaceholderWithPassword(o);
		} else {
			if (o instanceof Collection) {
				Collection<?> c = (Collection<?>) o;
				for (Object oo : c) {
					if (oo == null) continue;
					if (getProtectedClass().isAssignableFrom(oo.getClass())) {
						replacePlaceholderWithPassword(oo);
					} else {
						break;
					}
				}
			} else if (o instanceof Set) {
				Set<?> s = (Set<?>) o;
				for (Object oo : s) {
					if (getProtectedClass().isAssignableFrom(oo.getClass())) {
						replacePlaceholderWithPassword(oo);
					} else {
						break;
					}
				}
			} else if (o instanceof Object[]) {
				for (int i = 0; i < ((Object[]) o).length; i++) {
					Object oo = ((Object[]) o)[i];
					if (oo == null) continue;
					if (getProtectedClass().isAssignableFrom(oo.getClass())) {
						replacePlaceholderWithPassword(oo);
					} else {
						break;
					}
				}
			}
		}
	}

	public abstract Class<?> getProtectedClass();

	protected abstract void replacePlaceholderWithPassword(Object sourceWithSensitiveDataToChange);

	protected abstract void replacePasswordWithPlaceholder(Object sourceWithSensitiveDataToChange);
}
