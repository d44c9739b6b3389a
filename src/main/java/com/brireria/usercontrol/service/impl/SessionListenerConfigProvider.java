/*
 * Holds the session plugin and remote user services as bean properties, so SessionListener can
 * fetch them by bean name when the context starts; both must be set for the listener to activate.
 */
package com.brireria.usercontrol.service.impl;

import com.brireria.common.service.RemoteCommonUserServices;
import com.brireria.usercontrol.service.SessionPlugin;

/**
 * A config provider used to initialize Session Listener properly.
 * 
 */
public class SessionListenerConfigProvider {

	private SessionPlugin sessionPlugin = null;
	private RemoteCommonUserServices remoteUserServices = null;

	public void setSessionPlugin(SessionPlugin sessionPlugin) {
		this.sessionPlugin = sessionPlugin;
	}

	public SessionPlugin getSessionPlugin() {
		return sessionPlugin;
	}

	public void setRemoteUserServices(RemoteCommonUserServices remoteUserServices) {
		this.remoteUserServices = remoteUserServices;
	}

	public RemoteCommonUserServices getRemoteUserServices() {
		return remoteUserServices;
	}
}
