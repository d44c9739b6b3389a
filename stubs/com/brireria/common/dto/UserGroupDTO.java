/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * a group of users and its managers.
 */
package com.brireria.common.dto;

import java.io.Serializable;
import java.util.Collection;

public class UserGroupDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection<UserGroupManagerDTO> managers;

	public Collection<UserGroupManagerDTO> getManagers() {
		return managers;
	}

	public void setManagers(Collection<UserGroupManagerDTO> managers) {
		this.managers = managers;
	}
}
