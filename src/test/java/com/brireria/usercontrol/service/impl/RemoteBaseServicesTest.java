/*
 * Checks that convertCollection maps every element to the requested class with the Dozer mapper
 * given through setMapperIF, reached from a subclass the way a service would call it.
 */
package com.brireria.usercontrol.service.impl;

import static org.junit.Assert.assertEquals;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sf.dozer.util.mapping.DozerBeanMapper;

import org.junit.Test;

public class RemoteBaseServicesTest {

	/** A caller's remote service that hands users out in their simple form. */
	static class SimpleUserServices extends RemoteBaseServices {
		Collection<?> simpleUsers(Collection<UserDTO> users) {
			return convertCollection(users, SimpleUserDTO.class);
		}
	}

	@Test
	public void convertCollectionMapsEachElementWithDozer() {
		SimpleUserServices services = new SimpleUserServices();
		// The mapper has to be set before converting; a DozerBeanMapper without mapping files
		// copies properties that have the same name.
		services.setMapperIF(new DozerBeanMapper());
		UserDTO eve = new UserDTO();
		eve.setUser_id(2L);
		eve.setUser_login("eve");
		eve.setLast_name("Editor");

		// An empty UserDTO is converted as well, so two users give two results; the copy into a
		// list allows indexed access.
		List<?> converted = new ArrayList<Object>(services.simpleUsers(Arrays.asList(eve, new UserDTO())));

		assertEquals(2, converted.size());
		SimpleUserDTO simple = (SimpleUserDTO) converted.get(0);
		assertEquals(SimpleUserDTO.class, simple.getClass());
		assertEquals(Long.valueOf(2), simple.getUser_id());
		assertEquals("eve", simple.getUser_login());
		assertEquals("Editor", simple.getLast_name());
	}
}
