/*
 * Checked exception for the security service; its constructors only pass a message, a cause or
 * both to Exception, adding no fields or behavior of their own.
 */
package com.brireria.usercontrol.common;

public class SecurityServiceException extends Exception {
	    private static final long serialVersionUID = 1L;
	 
	    public SecurityServiceException(final String message) {
	        super(message);
	    }
	 
	    public SecurityServiceException(final Throwable cause) {
	        super(cause);
	    }
	 
	    public SecurityServiceException(final String message, final Throwable cause) {
	        super(message, cause);
	    }
	}
