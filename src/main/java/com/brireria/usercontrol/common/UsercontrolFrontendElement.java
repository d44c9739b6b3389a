/*
 * Holds one tab entry read from the frontend XML file: its tab, right, tab number and event name,
 * all kept as the raw attribute strings, so tabNumber is not parsed.
 */
package com.brireria.usercontrol.common;

/**
 * This is DTO for configuration of application from frontend 
 */
public class UsercontrolFrontendElement {
	
	private String tab;
	private String right;
	private String tabNumber;
	private String eventName;
	
	public String getTabNumber() {
		return tabNumber;
	}


	public void setTabNumber(String tabNumber) {
		this.tabNumber = tabNumber;
	}


	public String getEventName() {
		return eventName;
	}


	public void setEventName(String eventName) {
		this.eventName = eventName;
	}


	public String getTab() {
		return tab;
	}


	public void setTab(String tab) {
		this.tab = tab;
	}


	public String getRight() {
		return right;
	}


	public void setRight(String right) {
		this.right = right;
	}
	
	
}
