/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * a user as the user server and its logout know it.
 */
package com.brireria.common.dto;

import java.io.Serializable;

public class SimpleUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long user_id;
	private String user_login;
	private String first_name;
	private String last_name;

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getUser_login() {
		return user_login;
	}

	public void setUser_login(String user_login) {
		this.user_login = user_login;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
}
