/*
 * A Spring factory bean that hands out a proxy of the configured service interface, and every call
 * on that proxy enters invoke, which passes it on to doInvoke. doInvoke looks up the real service
 * bean on first use, refuses the call when the session has no user, and otherwise calls the same
 * method reflectively on that bean. afterPropertiesSet must run before getObject because it builds
 * the proxy, and setApplicationContext must run before the first call because the lookup needs the
 * context.
 */
package com.brireria.usercontrol.service.proxy;

import com.brireria.usercontrol.common.SecurityServiceException;
import com.brireria.usercontrol.service.SessionPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.support.RemoteAccessor;

public abstract class RequireSessionProxy<T> extends RemoteAccessor implements InitializingBean, MethodInterceptor,
		FactoryBean<T>, ApplicationContextAware {

	/**
	 * Real service bean, resolved lazily by initDelegate; it stays null while lookups fail, so
	 * each later call tries again.
	 */
	protected Object delegate;
	protected T serviceProxy;
	protected Logger logger = Logger.getLogger(getClass());
	protected ApplicationContext ctx;

	@Autowired
	protected SessionPlugin sessionPlugin;

	private String delegateBeanName;

	/**
	 * Tries the configured bean name first and, if that is unset or fails, falls back to the bean
	 * matching the service interface type; failures are logged, not thrown.
	 */
	protected void initDelegate() {
		if (delegateBeanName != null) {
			try {
				delegate = ctx.getBean(delegateBeanName);
			} catch (BeansException e) {
				logger.error("Unable to init delegate by provided name: " + delegateBeanName
						+ ". Falling back to match-by-interface");
				logger.error(e, e);
			}
		}
		if (null == delegate) {
			try {
				delegate = ctx.getBean(getServiceInterface());
			} catch (Exception e) {
				logger.error("Delayed configuration failed:" + e.getMessage());
				logger.error(e, e);
			}
		}
	}

	public Object doInvoke(Object target, Method method, Object[] args) throws Throwable {
		logger.trace("@doInvoke inner");
		if (delegate == null) {
			initDelegate();
		}
		/**
		 * Session check
		 */
		if (sessionPlugin.getUser() == null) {
			// Raised before the delegate is touched whenever the session holds no user.
			throw new SecurityServiceException("SESSION_INVALID");
		}

		Object result = null;

		try {
			logger.trace("before method " + method.getName());
			result = method.invoke(delegate, args);
		} catch (InvocationTargetException invTargetEx) {
			// Unwraps the reflective wrapper so callers see the exception thrown by the service
			// method itself.
			throw invTargetEx.getTargetException();
		} catch (Throwable e) {
			logger.trace(e);
			throw e;
		} finally {
			logger.trace("after method " + method.getName());
		}

		return result;
	}

	public void afterPropertiesSet() {
		logger.trace("@aps");
		if (getServiceInterface() == null) {
			throw new IllegalArgumentException("Property 'serviceInterface' is required");
		}
		// Builds a proxy implementing the service interface with this object as its interceptor,
		// loaded by the bean class loader.
		this.serviceProxy = (T) new ProxyFactory(getServiceInterface(), this).getProxy(getBeanClassLoader());
	}

	public T getObject() {
		return this.serviceProxy;
	}

	public Class<?> getObjectType() {
		return getServiceInterface();
	}

	public boolean isSingleton() {
		return true;
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		logger.trace("@invoke outer");
		try {
			return doInvoke(delegate, invocation.getMethod(), invocation.getArguments());
		} catch (Throwable e) {
			throw e;
		}
	}

	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.ctx = ctx;
	}

	public String getDelegateBeanName() {
		return delegateBeanName;
	}

	public void setDelegateBeanName(String delegateBeanName) {
		this.delegateBeanName = delegateBeanName;
	}

	public void setSessionPlugin(SessionPlugin sessionPlugin) {
		this.sessionPlugin = sessionPlugin;
	}
}
