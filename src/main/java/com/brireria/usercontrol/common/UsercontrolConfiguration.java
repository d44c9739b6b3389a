/*
 * Loads two XML configuration files into in-memory structures: a map of per-method right settings,
 * and, for one named application, its right plus a list of tab entries. Each public reader makes
 * its own dom4j SAXReader and parses the Spring Resource given through the matching setter. It
 * then hands the root element to a private helper that turns child elements into DTOs. Both
 * readers log and return null when the file can't be opened or parsed, so callers must tell null
 * apart from an empty result.
 */
package com.brireria.usercontrol.common;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.xml.sax.InputSource;

public class UsercontrolConfiguration {

	/**
	 * Attribute names looked up on the XML elements; RIGHT is shared by both file formats.
	 */
	private static String RIGHT = "right";
	private static String MESSAGE = "message";
	private static String CLASSMETHODLONGNAME = "classMethodLongName";
	private static String TAB = "tab";
	private static String TAB_NUMBER = "tabNumber";
	private static String EVENT_NAME = "eventName";
	private static String APPLICATION_NAME = "applicationName";
	private static String APPLICATION_RIGHT = "applicationRight";

	/**
	 * Both resources must be set before the matching reader runs, since getFile() is called on
	 * them directly.
	 */
	private Resource usercontrolConfigurationFile;
	private Resource usercontrolFrontendConfigurationFile;

	private static final Logger LOG = Logger
			.getLogger(UsercontrolConfiguration.class);

	/**
	 * The result is untyped: index 0 holds the application's right string and index 1 the list of
	 * UsercontrolFrontendElement. For example, a match with applicationRight="R" and two children
	 * gives ["R", [e1, e2]], and no matching application gives an empty list.
	 */
	public ArrayList obtainUsercontrolFrontendConfigurationList(
			String applicationName) {
		LOG.debug("Reading usercontrol Frontend configuration file...");
		ArrayList returnList = new ArrayList();
		ArrayList<UsercontrolFrontendElement> frontendElements = new ArrayList<UsercontrolFrontendElement>();
		Document document;
		SAXReader reader = new SAXReader();
		// external entities are never resolved
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		try {
			// getFile() throws IOException when the resource can't be resolved to a file on disk,
			// which lands in the second catch.
			document = reader.read(usercontrolFrontendConfigurationFile.getFile());
			Element root = document.getRootElement();

			for (@SuppressWarnings("unchecked")
			Iterator<Element> element = root.elementIterator(); element
					.hasNext();) {
				Element tempElement = element.next();
				// Every child of the root is expected to carry applicationName, since a missing
				// one makes attributeValue return null and the equals call throw.
				if (tempElement.attributeValue(APPLICATION_NAME).equals(
						applicationName)) {
					frontendElements.addAll(createListFrontendElement(tempElement));
					returnList.add(0, tempElement.attributeValue(APPLICATION_RIGHT));
					returnList.add(1, frontendElements);
					// Only the first element whose name matches is used; later duplicates are
					// ignored.
					break;
				}
			}
		} catch (DocumentException e) {
			LOG.error("Error while reading usercontrol Frontend configuration file!"
					+ e);
			return null;
		} catch (IOException e) {
			LOG.error("Error while opening usercontrol Frontend configuration file!"
					+ e);
			return null;
		}
		LOG.debug("List of permited tabs has been successfully returned");
		return returnList;
	}

	@SuppressWarnings("unchecked")
	private ArrayList createListFrontendElement(Element tempElement) {
		ArrayList<UsercontrolFrontendElement> list = new ArrayList<UsercontrolFrontendElement>();
		for (Iterator<Element> element = tempElement.elementIterator(); element
				.hasNext();) {
			Element helpElement = element.next();
			// Attributes absent from a child are stored as null rather than skipped.
			UsercontrolFrontendElement usercontrolFrontendElement = new UsercontrolFrontendElement();
			usercontrolFrontendElement.setRight(helpElement
					.attributeValue(RIGHT));
			usercontrolFrontendElement
					.setTab(helpElement.attributeValue(TAB));
			usercontrolFrontendElement.setTabNumber(helpElement
					.attributeValue(TAB_NUMBER));
			usercontrolFrontendElement.setEventName(helpElement
					.attributeValue(EVENT_NAME));
			list.add(usercontrolFrontendElement);
		}
		return list;
	}

	public Map obtainUsercontrolConfiguration() {
		LOG.debug("Reading usercontrol configuration file...");
		Map returnMap = new HashMap();
		Document document;
		SAXReader reader = new SAXReader();
		// external entities are never resolved
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		try {
			document = reader.read(usercontrolConfigurationFile.getFile());
			Element root = document.getRootElement();
			returnMap.putAll(createElement(root));
		} catch (DocumentException e) {
			LOG.error("Error while reading usercontrol configuration file!" + e);
			return null;
		} catch (IOException e) {
			LOG.error("Error while opening usercontrol configuration file!" + e);
			return null;
		}
		LOG.debug("Map of privileges has been successfully injected");
		return returnMap;
	}

	@SuppressWarnings("unchecked")
	private Map createElement(Element tempElement) {
		Map returnMap = new HashMap();
		for (Iterator<Element> element = tempElement.elementIterator(); element
				.hasNext();) {
			Element helpElement = element.next();
			UsercontrolConfigElement usercontrolConfigElement = new UsercontrolConfigElement();
			usercontrolConfigElement.setRight(helpElement
					.attributeValue(RIGHT));
			usercontrolConfigElement.setMessage(helpElement
					.attributeValue(MESSAGE));
			usercontrolConfigElement.setClassMethodLongName(helpElement
					.attributeValue(CLASSMETHODLONGNAME));
			// Keys are the classMethodLongName attribute, so a duplicate name keeps the last
			// element read and an element without it is stored under a null key.
			returnMap.put(helpElement.attributeValue(CLASSMETHODLONGNAME),
					usercontrolConfigElement);
		}
		return returnMap;
	}

	public Resource getUsercontrolConfigurationFile() {
		return usercontrolConfigurationFile;
	}

	public void setUsercontrolConfigurationFile(
			Resource usercontrolConfigurationFile) {
		this.usercontrolConfigurationFile = usercontrolConfigurationFile;
	}

	public Resource getUsercontrolFrontendConfigurationFile() {
		return usercontrolFrontendConfigurationFile;
	}

	public void setUsercontrolFrontendConfigurationFile(
			Resource usercontrolFrontendConfigurationFile) {
		this.usercontrolFrontendConfigurationFile = usercontrolFrontendConfigurationFile;
	}

}
