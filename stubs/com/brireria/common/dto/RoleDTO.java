/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * a role and the rights it holds.
 */
package com.brireria.common.dto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class RoleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String role_name;
	private Set<RightDTO> rights = new HashSet<RightDTO>();

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public Set<RightDTO> getRights() {
		return rights;
	}

	public void setRights(Set<RightDTO> rights) {
		this.rights = rights;
	}
}
