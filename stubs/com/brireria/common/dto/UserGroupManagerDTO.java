/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * the user who manages a group.
 */
package com.brireria.common.dto;

import java.io.Serializable;

public class UserGroupManagerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long user_id;

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
}
