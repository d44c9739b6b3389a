/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * a user with his roles and profile, kept in the HTTP session after login.
 */
package com.brireria.common.dto;

import java.util.HashSet;
import java.util.Set;

public class UserDTO extends SimpleUserDTO {

	private static final long serialVersionUID = 1L;

	private Set<RoleDTO> roles = new HashSet<RoleDTO>();
	private ProfileDTO profile;
	private String previousPassword;

	/** The id that the filters sort by and look up by default (CollectionFilterHelper.getById). */
	public Long getId() {
		return getUser_id();
	}

	public Set<RoleDTO> getRoles() {
		return roles;
	}

	public void setRoles(Set<RoleDTO> roles) {
		this.roles = roles;
	}

	public ProfileDTO getProfile() {
		return profile;
	}

	public void setProfile(ProfileDTO profile) {
		this.profile = profile;
	}

	public String getPreviousPassword() {
		return previousPassword;
	}

	public void setPreviousPassword(String previousPassword) {
		this.previousPassword = previousPassword;
	}
}
