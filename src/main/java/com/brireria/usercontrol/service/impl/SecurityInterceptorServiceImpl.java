/*
 * Enforces per-method rights for two entry points: the AspectJ around advice trace and the direct
 * check verifyRights. Both build a key from a class name and a method name and look it up in the
 * rights map that the session plugin keeps in the current session. When the entry names a right,
 * checkUserRight must find that right among the logged user's roles. When the plugin returns no
 * map, a call is refused only if session management is on and no user is logged in. trace then
 * proceeds to the target, while verifyRights returns true or throws.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.dto.RightDTO;
import com.brireria.common.dto.RoleDTO;
import com.brireria.common.dto.UserDTO;
import com.brireria.usercontrol.common.SecurityServiceException;
import com.brireria.usercontrol.common.UsercontrolConfigElement;
import com.brireria.usercontrol.service.SecurityInterceptorService;
import com.brireria.usercontrol.service.SessionPlugin;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

/**
 * Checks user rights for intercepted and directly verified method calls.
 */
public class SecurityInterceptorServiceImpl implements SecurityInterceptorService {
	
	Logger logger = Logger.getLogger(SecurityInterceptorServiceImpl.class);
	
	/**
	 * Service that is used to get user data from HTTP sesssion
	 */
	protected SessionPlugin sessionPlugin = new SessionPluginImpl();
   
	public SessionPlugin getSessionPlugin() {
		return sessionPlugin;
	}

	public void setSessionPlugin(SessionPlugin sessionPlugin) {
		this.sessionPlugin = sessionPlugin;
	}

	/**
	 * Interceptor method that make security check
	 * 
	 * @access public
	 * @return Object
	 * @param joinPoint
	 */
	public Object trace(ProceedingJoinPoint joinPoint) throws Throwable {

		String methodKey = "";

		try {
			logger.debug("TIS: processing call :" + joinPoint.toString());
			
	        Signature sig = joinPoint.getSignature();		
			// Uses the runtime class of the target object, whereas verifyRights uses the method's
			// declaring class, so the two keys differ for an inherited method: the subclass name
			// here, the superclass name there.
			String cName = joinPoint.getTarget().getClass().getName();  
			String mName = sig.getName();
	        
	        logger.debug("TIS: full classname. : " + cName);
	        logger.debug("TIS: method name.... : " + mName);

	        // Example: target class com.x.OrderService and method save give the key
	        // com.x.OrderService.save; overloaded methods share one key and so one rights entry.
	        methodKey = cName + "." + mName; 
			
			Map rightsConfiguration = sessionPlugin.getRightsMap();
			if (rightsConfiguration != null) {
				UsercontrolConfigElement mce = (UsercontrolConfigElement) rightsConfiguration.get(methodKey);
				// Methods with no entry in the map, or whose entry has a null right, run without
				// any right check.
				if (mce != null) {
					String right = mce.getRight();
					if (right != null) {
						if (!checkUserRight(right)) {
							throw new SecurityServiceException("SECURITY_EXCEPTION" + mce.getMessage());
						}
						else {
							logger.debug("access granted");
						}
					}
				} else {
					logger.debug("no appropriate security config element found");
				}
			} else {
				// Applies only to a plugin that returns null instead of throwing; a missing user
				// then means the session is treated as invalid.
				if (sessionPlugin.isSessionManagementEnabled() && sessionPlugin.getUser() == null) {
					logger.warn(cName + "." + mName + "called from an unauthorized session - throwin SESSION_INVALID exception");
					throw new SecurityServiceException("SESSION_INVALID");
				}
			}
			
			// Reached only when no check threw; exceptions from the target method propagate
			// unchanged.
			return joinPoint.proceed();
		}
		catch (NullPointerException ex) {
			// SessionExpiredException: no rights map in the session, the call is refused;
			// or the called method's own exception, which must not run it again
			throw ex;
		}
	}

	/**
	 * Method is used for security check in direct java calls
	 * 
	 * @access public
	 * @return boolean
	 * @param method
	 * @throws SecurityServiceException
	 */
	public boolean verifyRights(Method method) throws SecurityServiceException {		
		
		String cName = "";
		String mName = "";
		String methodKey = "";
		
		try {
			cName = method.getDeclaringClass().getName();  
			mName = method.getName();
			        
			Map rightsConfiguration = sessionPlugin.getRightsMap();
			methodKey = cName + "." + mName;

			if (rightsConfiguration != null) {
				UsercontrolConfigElement mce = (UsercontrolConfigElement) rightsConfiguration.get(methodKey);		
				if (mce != null) {				
					String right = mce.getRight();
						if (right != null) {
							if (!checkUserRight(right)) {
								throw new SecurityServiceException("SECURITY_EXCEPTION " + mce.getMessage());
							}
						}
				}
			} else {
				if (sessionPlugin.isSessionManagementEnabled() && sessionPlugin.getUser() == null) {
					logger.warn(cName + "." + mName + "called from an unauthorized session - throwin SESSION_INVALID exception");
					throw new SecurityServiceException("SESSION_INVALID");
				}
			}
			// Never returns false: every failed check ends in a thrown SecurityServiceException.
			return true;
		}
		catch (SecurityServiceException ex) {
			// Only SecurityServiceException is logged here; a SessionExpiredException thrown by
			// getRightsMap passes through without being logged.
			logger.error("SECURITY EXCEPTION " + methodKey);
			logger.error(ex, ex);
			throw ex;			
		}
	}
	
	/**
	 * Method is used for user rights check
	 * 
	 * @access public
	 * @return boolean
	 * @param rightName
	 */
	public boolean checkUserRight(String rightName) {
		Boolean ret = false;

		UserDTO user = sessionPlugin.getUser();		
		// A login equal to admin, in any letter case, is granted every right without looking at
		// roles.
		if (user.getUser_login().equalsIgnoreCase("admin")) return true;
		
		// Each role's rights are scanned in turn; the user holds the right if any role grants it.
		Set<RoleDTO> r = user.getRoles();

		for (RoleDTO role : r) {
			logger.debug("ROLE='" + role.getRole_name() + "'");				
			Set<RightDTO> prawa = role.getRights();
			for (RightDTO rl : prawa) {
                logger.debug("RIGHT='" + rl.getRight_name().trim() + "', EXPECTED='" + rightName + "'");
            	// Stored right names are trimmed but the requested name is not, and the match is
            	// case-sensitive: a stored ' EDIT ' matches EDIT but not edit or ' EDIT'.
            	if (rl.getRight_name().trim().equals(rightName))  {
            		ret = true;
            		break;
            	}				
			}
			// Carries the inner loop's match out so that the role loop also stops at the first
			// hit.
			if (ret) {
				break;
			}
		}
		return ret;
	}
}
