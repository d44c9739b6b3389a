/*
 * Stand-in for the user server, which cannot be had: it keeps its users in memory, as the
 * caller's Spring configuration gives them, with each login's password. Passwords arrive
 * RSA-encrypted with the public modulus and are decrypted with the keypair it is given.
 */
package com.brireria.common.service;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;
import com.brireria.usercontrol.service.impl.RemoteUserServicesProxyImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class InMemoryUserServer implements RemoteCommonUserServices, GroupAwareUserServices {

	private static final Logger LOG = Logger.getLogger(InMemoryUserServer.class);

	private final Map<Long, UserDTO> users = Collections.synchronizedMap(new LinkedHashMap<Long, UserDTO>());
	private Map<String, String> passwords;
	private Set<String> passChangeLogins = new HashSet<String>();
	private final Set<String> loggedIn = Collections.synchronizedSet(new HashSet<String>());
	private String publicModulus;
	private String privateExponent;

	public UserDTO authenticateUser(String login, String password) {
		String plain = RemoteUserServicesProxyImpl.decrypt(password, privateExponent, publicModulus);
		UserDTO user = byLogin(login);
		if (user == null || !plain.equals(passwords.get(login))) {
			return null;
		}
		loggedIn.add(login);
		return user;
	}

	public UserDTO authenticateUserWithIP(String login, String password, String ipAddress) {
		return authenticateUser(login, password);
	}

	public void logoutUser(SimpleUserDTO userDTO) {
		loggedIn.remove(userDTO.getUser_login());
	}

	public void logoutUserWithIP(SimpleUserDTO userDTO, String ipAddress) {
		logoutUser(userDTO);
	}

	public Collection<UserDTO> getAllUsers() {
		return new ArrayList<UserDTO>(users.values());
	}

	public Collection<UserDTO> getAllUsersLight() {
		return getAllUsers();
	}

	public UserDTO getById(long userId) {
		return users.get(userId);
	}

	public void saveUser(UserDTO userToSave) {
		users.put(userToSave.getUser_id(), userToSave);
	}

	public UserDTO saveUserWithImage(UserDTO userDTO) {
		saveUser(userDTO);
		return userDTO;
	}

	public void remindUserPassword(String login) {
		if (byLogin(login) != null) {
			LOG.info("password reminder sent to " + login);
		}
	}

	public boolean getPassChangeFlag(String username) {
		return passChangeLogins.contains(username);
	}

	private UserDTO byLogin(String login) {
		for (UserDTO user : getAllUsers()) {
			if (user.getUser_login().equals(login)) {
				return user;
			}
		}
		return null;
	}

	public Set<String> getLoggedIn() {
		return loggedIn;
	}

	public void setUsers(Collection<UserDTO> users) {
		for (UserDTO user : users) {
			saveUser(user);
		}
	}

	public void setPasswords(Map<String, String> passwords) {
		this.passwords = passwords;
	}

	public void setPassChangeLogins(Set<String> passChangeLogins) {
		this.passChangeLogins = passChangeLogins;
	}

	public void setPublicModulus(String publicModulus) {
		this.publicModulus = publicModulus;
	}

	public void setPrivateExponent(String privateExponent) {
		this.privateExponent = privateExponent;
	}
}
