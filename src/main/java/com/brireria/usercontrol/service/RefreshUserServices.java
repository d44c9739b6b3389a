/*
 * Declares a user cache service: lookups, filtering and display strings over a locally held user
 * list, plus calls that refresh or drop a single cached user and publish an error, update or
 * delete notice about it.
 */
package com.brireria.usercontrol.service;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.dto.UserGroupDTO;
import com.brireria.core.dto.FilterSettingsDTO;

import java.util.Collection;

public interface RefreshUserServices {

	void sendError(String error) throws Throwable;

	void remoteUserUpdateByID(long user_id) throws Throwable;

	void remoteUserDelete(long user_id) throws Throwable;

	Collection<UserDTO> getAllUsers();

	UserDTO getUserByID(long user_id);

	UserDTO getUserByLogin(String name);

	String getUserDescriptor(UserDTO userDTO);

	String getUserHistoryDescriptor(UserDTO userDTO);

	Collection<UserDTO> getManagersInGroup(UserGroupDTO userGroup);

	Collection<UserDTO> GetFilteredUsers(FilterSettingsDTO settings);

	/**
	 * @param settings
	 * @return count of users which satisfy filter
	 */
	long GetFilteredUsersCount(FilterSettingsDTO settings);

	String GetUserFullNameById(Long userId);
}
