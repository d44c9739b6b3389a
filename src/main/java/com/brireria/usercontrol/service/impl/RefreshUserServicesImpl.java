/*
 * Serves user lookups from a static in-memory list that is loaded from GroupAwareUserServices on
 * first need and kept current when single users are refreshed or deleted. Every read method first
 * loads the list if it is still null, then scans it linearly. Update and delete edit the list in
 * place, then publish a notice through UserUpdateProducer. Because the list is static, all
 * instances share it.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.dto.UserDTO;
import com.brireria.common.dto.UserGroupDTO;
import com.brireria.common.dto.UserGroupManagerDTO;
import com.brireria.common.service.GroupAwareUserServices;
import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.usercontrol.filters.CollectionFilterHelper;
import com.brireria.usercontrol.service.RefreshUserServices;
import com.brireria.usercontrol.service.UserUpdateProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class RefreshUserServicesImpl implements RefreshUserServices {

	/** logger */
	protected Logger logger = Logger.getLogger(getClass());
	private GroupAwareUserServices groupAwareUserServices;
	private UserUpdateProducer userUpdateProducer;
	
	public DefaultMessageListenerContainer userRefreshContainer;	

	public DefaultMessageListenerContainer getUserRefreshContainer() {
		return userRefreshContainer;
	}

	public void setUserRefreshContainer(DefaultMessageListenerContainer userRefreshContainer) {
		this.userRefreshContainer = userRefreshContainer;
	}

	public UserUpdateProducer getUserUpdateProducer() {
		return userUpdateProducer;
	}

	public void setUserUpdateProducer(UserUpdateProducer userUpdateProducer) {
		this.userUpdateProducer = userUpdateProducer;
	}

	public GroupAwareUserServices getGroupAwareUserServices() {
		return groupAwareUserServices;
	}

	public void setGroupAwareUserServices(
			GroupAwareUserServices groupAwareUserServices) {
		this.groupAwareUserServices = groupAwareUserServices;
	}

	/**
	 * Filter helper bound to UserDTO, used for filtered lists, counts and lookup by the user_id
	 * property.
	 */
	final private CollectionFilterHelper<UserDTO> filterHelper = new CollectionFilterHelper<UserDTO>(
			UserDTO.class);

	/**
	 * Shared by every instance and thread. Null means the list is not loaded yet or the last load
	 * returned null, so the next read tries to load again.
	 */
	public static Collection<UserDTO> mainUsersList = null;

	/**
	 * Replaces the whole list in one assignment, so a reader already iterating keeps its old copy
	 * while the new one is swapped in.
	 */
	public void remoteUsersUpdate() {
		Collection<UserDTO> users = this.groupAwareUserServices.getAllUsers();
		// copy on write: requests read the list while the JMS listener updates it
		mainUsersList = users == null ? null : new CopyOnWriteArrayList<UserDTO>(users);
	}

	/**
	 * Returns the first user whose id matches, or null when none matches or the list could not be
	 * loaded.
	 */
	public UserDTO getUserByID(long user_id) {
		UserDTO result = null;

		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		if (mainUsersList != null) {
			for (UserDTO user : mainUsersList) {
				if (user.getUser_id() == user_id) {
					result = user;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Resolves each manager entry of the group to a cached user by id. Managers missing from the
	 * cache are skipped, so the result can be shorter than the manager list. A null group or a
	 * null manager list yields an empty list.
	 */
	public Collection<UserDTO> getManagersInGroup(UserGroupDTO userGroup) {
		Collection<UserDTO> result = new ArrayList<UserDTO>();

		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		if ((mainUsersList != null) && (userGroup != null)) {
			Collection<UserGroupManagerDTO> managers = userGroup.getManagers();
			if (managers != null) {
				for (UserGroupManagerDTO manager : managers) {
					UserDTO user = null;
					user = this.getUserByID(manager.getUser_id());
					if (user != null) {
						result.add(user);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Uses an exact, case-sensitive login match; a null name matches nothing, and users with a
	 * null login are passed over.
	 */
	public UserDTO getUserByLogin(String name) {
		UserDTO result = null;

		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		if ((mainUsersList != null) && (name != null)) {
			for (UserDTO user : mainUsersList) {
				if ((user.getUser_login() != null)
						&& user.getUser_login().equals(name)) {
					result = user;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the shared list itself, not a copy, so callers see later updates. Returns null when
	 * loading failed.
	 */
	public Collection<UserDTO> getAllUsers() {
		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		return mainUsersList;
	}

	/**
	 * Joins the non-empty parts with spaces; for example first X, last Y and login xy give "X Y
	 * (xy)". Without a login the result keeps a trailing space, and a null userDTO throws
	 * NullPointerException.
	 */
	public String getUserDescriptor(UserDTO userDTO) {
		String result = "";
		String fname = userDTO.getFirst_name();
		String lname = userDTO.getLast_name();
		String login = userDTO.getUser_login();

		if ((fname != null) && (fname.length() > 0)) {
			result += fname + " ";
		}
		if ((lname != null) && (lname.length() > 0)) {
			result += lname + " ";
		}
		if ((login != null) && (login.length() > 0)) {
			result += "(" + login + ")";
		}
		return result;
	}

	/**
	 * Same layout as getUserDescriptor but always ends with the numeric id; for example first X,
	 * last Y and id 42 give "X Y (ID:42)".
	 */
	public String getUserHistoryDescriptor(UserDTO userDTO) {
		String result = "";
		String fname = userDTO.getFirst_name();
		String lname = userDTO.getLast_name();
		String id = userDTO.getUser_id() + "";

		if ((fname != null) && (fname.length() > 0)) {
			result += fname + " ";
		}
		if ((lname != null) && (lname.length() > 0)) {
			result += lname + " ";
		}
		if ((id != null) && (id.length() > 0)) {
			result += "(ID:" + id + ")";
		}

		return result;
	}

	/**
	 * Returns an empty list, not null, when the cache could not be loaded; CollectionFilterHelper
	 * decides how the settings are applied.
	 */
	public Collection<UserDTO> GetFilteredUsers(FilterSettingsDTO settings) {
		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		Collection<UserDTO> result = new ArrayList<UserDTO>();
		if (mainUsersList != null) {
			result = this.filterHelper.filterCollection(mainUsersList, settings);
		}
		return result;
	}

	/**
	 * Returns 0 when the cache could not be loaded.
	 */
	public long GetFilteredUsersCount(FilterSettingsDTO settings) {
		long result = 0;

		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}

		if (mainUsersList != null) {
			result = this.filterHelper.filterCollectionCount(mainUsersList,
					settings);
		}

		return result;
	}

	/**
	 * Finds the user by the user_id property through the helper and joins first and last name with
	 * a space; a null name part appears as the text null.
	 */
	public String GetUserFullNameById(Long userId) {
		String result = "";

		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}

		if (mainUsersList != null) {
			UserDTO findedUser = this.filterHelper.getBy(mainUsersList,
					userId, "user_id");			
			result = findedUser.getFirst_name() + " " + findedUser.getLast_name();
		}
		
		return result;
	}
	
	/**
	 * Publishes one message whose connection_error property holds the error text; a null error
	 * leaves the message without that property, since only Strings, Longs and Integers are copied.
	 */
	public void sendError(String error) throws Throwable {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(UserUpdateProducer.CONNECTION_ERROR, error);

		this.userUpdateProducer.send(map);
	}

	/**
	 * Fetches the current record from the backing service. If it exists, the cached entry with the
	 * same id is removed and the fresh one is appended, so the user moves to the end of the list,
	 * and then a user_update notice carrying the id is published. When the service returns null,
	 * nothing changes and nothing is sent.
	 */
	public void remoteUserUpdateByID(long user_id) throws Throwable {

		logger.debug("Refreshing eAdministratorConsole user with ID="+user_id);
		
		UserDTO user = null;
		UserDTO old_user = null;
		
		user = this.groupAwareUserServices.getById(user_id);
		if (user != null) {
			if (mainUsersList == null) {
				this.remoteUsersUpdate();
			}
			if (mainUsersList != null) {
				old_user = this.getUserByID(user_id);
				if (old_user != null) {
					mainUsersList.remove(old_user);
				}
			} else {
				// The load returned null, so a new empty list is started to hold just this user.
				mainUsersList = new CopyOnWriteArrayList<UserDTO>();
			}

			mainUsersList.add(user);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(UserUpdateProducer.USER_UPDATE, user.getUser_id());

			this.userUpdateProducer.send(map);
		}
	}

	/**
	 * Removes the cached user if present and publishes a user_delete notice even when no cached
	 * user matched; the notice goes out only when the list could be loaded.
	 */
	public void remoteUserDelete(long user_id) throws Throwable {

		logger.debug("Deleting eAdministratorConsole user with ID="+user_id);
		
		UserDTO user = null;
		if (mainUsersList == null) {
			this.remoteUsersUpdate();
		}
		if (mainUsersList != null) {
			user = this.getUserByID(user_id);
			if (user != null) {
				mainUsersList.remove(user);
			}

			Map<String, Object> map = new HashMap<String, Object>();
			// user_id is boxed to Long here, so createJmsMessage stores it as a long property.
			map.put(UserUpdateProducer.USER_DELETE, user_id);

			this.userUpdateProducer.send(map);
		} else {
			mainUsersList = new CopyOnWriteArrayList<UserDTO>();
		}
	}
}
