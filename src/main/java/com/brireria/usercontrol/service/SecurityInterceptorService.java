/*
 * Declares an AspectJ around-advice entry that wraps a join point, together with checks of a
 * method's rights and of a single named user right.
 */
package com.brireria.usercontrol.service;

import com.brireria.usercontrol.common.SecurityServiceException;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;

public interface SecurityInterceptorService {

	Object trace(ProceedingJoinPoint method) throws Throwable;

	boolean verifyRights(Method method) throws SecurityServiceException;

	public boolean checkUserRight(String right);
}
