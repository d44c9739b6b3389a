/*
 * Exercises CollectionFilterHelper on four users with fixed ids 1 to 4. FilterSettingsDTO carries
 * field conditions with an operator code and value, an incremental search over several fields,
 * sorting and paging. The asserts pin the exact ids each setting yields, in order, so a change to
 * operator codes, case handling or paging shows up here. getBy and getById look up a single user
 * by a field value.
 */
package com.brireria.usercontrol.filters;

import static org.junit.Assert.assertEquals;

import com.brireria.common.dto.UserDTO;
import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.core.dto.IncrementalSearchConditionDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class CollectionFilterHelperTest {

	/**
	 * Field names such as "user_id" and "last_name" in the conditions are UserDTO property names.
	 */
	private final CollectionFilterHelper<UserDTO> helper = new CollectionFilterHelper<UserDTO>(UserDTO.class);
	private final List<UserDTO> users = new ArrayList<UserDTO>(Arrays.asList(user(1, "ada", "Ada", "Admin"),
			user(2, "eve", "Eve", "Editor"), user(3, "victor", "Victor", "Viewer"), user(4, "dora", "Dora", "Designer")));

	static UserDTO user(long id, String login, String first, String last) {
		UserDTO user = new UserDTO();
		user.setUser_id(id);
		user.setUser_login(login);
		user.setFirst_name(first);
		user.setLast_name(last);
		return user;
	}

	static List<Long> ids(Collection<UserDTO> users) {
		List<Long> ids = new ArrayList<Long>();
		for (UserDTO user : users) {
			ids.add(user.getUser_id());
		}
		return ids;
	}

	/**
	 * A null search means conditions only; a call with no conditions and only a search tests the
	 * search alone.
	 */
	private List<Long> filter(IncrementalSearchConditionDTO search, BaseFilterConditionDTO... conditions) {
		FilterSettingsDTO settings = new FilterSettingsDTO();
		settings.setFilterConditions(new ArrayList<BaseFilterConditionDTO>(Arrays.asList(conditions)));
		settings.setIncrementalSearchCondition(search);
		return ids(helper.filterCollection(users, settings));
	}

	@Test
	public void conditionsMustAllHold() {
		// Every condition must hold: each one alone would let more users through than the two ids
		// that pass both.
		assertEquals(Arrays.asList(3L, 4L), filter(null, new BaseFilterConditionDTO("user_id", 0, 1L),
				new BaseFilterConditionDTO("last_name", 8, "e")));
		assertEquals(Arrays.asList(2L), filter(null, new BaseFilterConditionDTO("user_login", 4, "eve")));
		assertEquals(Arrays.asList(1L, 2L), filter(null, new BaseFilterConditionDTO("user_id", 3, 2L)));
		// When nothing matches, the result is an empty list rather than null.
		assertEquals(Arrays.asList(), filter(null, new BaseFilterConditionDTO("user_id", 9, 2L)));
	}

	@Test
	public void incrementalSearchMatchesAnyFieldWithOrWithoutCase() {
		List<String> fields = Arrays.asList("first_name", "last_name");

		// With the flag false, "V" matches Eve through the "v" in her first name and Victor
		// Viewer; with it true, "V" matches only Victor and "v" only Eve.
		assertEquals(Arrays.asList(2L, 3L), filter(new IncrementalSearchConditionDTO(fields, "V", false)));
		assertEquals(Arrays.asList(3L), filter(new IncrementalSearchConditionDTO(fields, "V", true)));
		assertEquals(Arrays.asList(2L), filter(new IncrementalSearchConditionDTO(fields, "v", true)));
	}

	@Test
	public void sortsThenPagesAndCountsAllMatches() {
		// Sorted ascending by last name, the order is Admin(1), Designer(4), Editor(2), Viewer(3).
		// firstResult 2 with maxResults 2 gives 4,2, so firstResult counts from 1.
		FilterSettingsDTO settings = new FilterSettingsDTO();
		settings.setSortBy("last_name");
		settings.setFirstResult(2);
		settings.setMaxResults(2);
		assertEquals(Arrays.asList(4L, 2L), ids(helper.filterCollection(users, settings)));

		settings.setSortAsc(false);
		settings.setFirstResult(1);
		// Descending, the order is 3, 2, 4, 1, so firstResult 1 gives 3,2; the count ignores
		// paging and stays 4.
		assertEquals(Arrays.asList(3L, 2L), ids(helper.filterCollection(users, settings)));
		assertEquals(4, helper.filterCollectionCount(users, settings));
	}

	@Test
	public void getByFindsTheItemWithThatValue() {
		assertEquals("victor", helper.getBy(users, 3, "user_id").getUser_login());
		assertEquals("eve", helper.getById(users, 2).getUser_login());
	}
}
