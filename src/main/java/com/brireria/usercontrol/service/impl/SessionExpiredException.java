/*
 * Signals a missing rights map as a NullPointerException subtype, so code catching
 * NullPointerException also receives it; emptyStackTrace strips its frames before it is thrown.
 */
package com.brireria.usercontrol.service.impl;

/**
 * 
 * Exception thrown when user session has expired.
 *
 */
public class SessionExpiredException extends NullPointerException {

	private static final long serialVersionUID = -8369427432711884840L;

	public SessionExpiredException() {
		super("");
	}
	
	public void emptyStackTrace() {
		this.setStackTrace(new StackTraceElement[0]);
	}

}
