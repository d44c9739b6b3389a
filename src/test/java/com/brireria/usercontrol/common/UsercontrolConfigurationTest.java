/*
 * Loads the rights file and the frontend file from the classpath into UsercontrolConfiguration and
 * checks what each read returns. The rights come back as a map from class-qualified method name to
 * element. The frontend comes back as a list holding the application's right and then its tabs. A
 * missing or unreadable file gives null.
 */
package com.brireria.usercontrol.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

/** Reads the example's rights and frontend files. */
public class UsercontrolConfigurationTest {

	/**
	 * JUnit makes a new instance for each test, so the file swap in the third test never reaches
	 * the other tests.
	 */
	private final UsercontrolConfiguration configuration = new UsercontrolConfiguration();
	{
		configuration.setUsercontrolConfigurationFile(new ClassPathResource("usercontrol-rights.xml"));
		configuration.setUsercontrolFrontendConfigurationFile(new ClassPathResource("usercontrol-frontend.xml"));
	}

	@Test
	public void rightsAreKeyedByClassMethodLongName() {
		Map<?, ?> rights = configuration.obtainUsercontrolConfiguration();

		assertEquals(1, rights.size());
		UsercontrolConfigElement element = (UsercontrolConfigElement) rights
				.get("com.brireria.common.service.InMemoryUserServer.saveUser");
		assertEquals("USER_EDIT", element.getRight());
		// The message keeps its leading ": " because the security check writes it straight after
		// its own prefix.
		assertEquals(": saving users needs USER_EDIT", element.getMessage());
	}

	@Test
	public void frontendGivesTheApplicationRightAndItsTabs() {
		// The result is a two-element list: the application's right, then its tabs in file order,
		// with tab numbers as strings (the second tab is "1").
		List<?> frontend = configuration.obtainUsercontrolFrontendConfigurationList("administration");

		assertEquals("USER_VIEW", frontend.get(0));
		List<?> tabs = (List<?>) frontend.get(1);
		assertEquals(2, tabs.size());
		UsercontrolFrontendElement tab = (UsercontrolFrontendElement) tabs.get(1);
		assertEquals("editUser", tab.getTab());
		assertEquals("1", tab.getTabNumber());
		assertEquals("USER_EDIT", tab.getRight());
		assertEquals("editUser", tab.getEventName());
		// An application absent from the file gives an empty list, not null.
		assertTrue(configuration.obtainUsercontrolFrontendConfigurationList("billing").isEmpty());
	}

	@Test
	public void missingOrMalformedFilesGiveNull() {
		configuration.setUsercontrolConfigurationFile(new FileSystemResource("no-such-rights.xml"));
		// A properties file is not the XML the reader expects, so it fails the same way a missing
		// file does.
		configuration.setUsercontrolFrontendConfigurationFile(new ClassPathResource("example.properties"));

		assertNull(configuration.obtainUsercontrolConfiguration());
		assertNull(configuration.obtainUsercontrolFrontendConfigurationList("administration"));
	}
}
