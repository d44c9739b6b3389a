/*
 * Stand-in for the maker's common module (com.brireria.common.service), which cannot be had:
 * the user server's remote interface, as this module calls it and as an AMF client calls it.
 */
package com.brireria.common.service;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;

import java.util.Collection;

public interface RemoteCommonUserServices {

	UserDTO authenticateUser(String login, String password);

	UserDTO authenticateUserWithIP(String login, String password, String ipAddress);

	void logoutUser(SimpleUserDTO userDTO);

	void logoutUserWithIP(SimpleUserDTO userDTO, String ipAddress);

	Collection<UserDTO> getAllUsers();

	Collection<UserDTO> getAllUsersLight();

	UserDTO getById(long userId);

	void saveUser(UserDTO userToSave);

	UserDTO saveUserWithImage(UserDTO userDTO);

	void remindUserPassword(String login);

	boolean getPassChangeFlag(String username);
}
