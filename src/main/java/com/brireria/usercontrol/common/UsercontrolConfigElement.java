/*
 * Holds one entry of the rights file: the right a method needs, the message added to the refusal,
 * and the class-qualified method name that the rights map is keyed by.
 */
package com.brireria.usercontrol.common;

/**
 * This is DTO for the right that protects one method, from the rights configuration file
 */
public class UsercontrolConfigElement {

	private String right;
	private String message;
	/**
	 * The class name and method name joined by a dot, as in
	 * com.brireria.common.service.InMemoryUserServer.saveUser.
	 */
	private String classMethodLongName;

	public String getRight() {
		return right;
	}


	public void setRight(String right) {
		this.right = right;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public String getClassMethodLongName() {
		return classMethodLongName;
	}


	public void setClassMethodLongName(String classMethodLongName) {
		this.classMethodLongName = classMethodLongName;
	}
}
