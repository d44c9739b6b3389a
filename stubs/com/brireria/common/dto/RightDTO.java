/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * one right of a role.
 */
package com.brireria.common.dto;

import java.io.Serializable;

public class RightDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String right_name;

	public String getRight_name() {
		return right_name;
	}

	public void setRight_name(String right_name) {
		this.right_name = right_name;
	}
}
