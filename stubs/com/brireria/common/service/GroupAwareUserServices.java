/*
 * Stand-in for the maker's common module (com.brireria.common.service), which cannot be had:
 * the user server's queries that the user cache refreshes from.
 */
package com.brireria.common.service;

import com.brireria.common.dto.UserDTO;

import java.util.Collection;

public interface GroupAwareUserServices {

	Collection<UserDTO> getAllUsers();

	UserDTO getById(long userId);
}
