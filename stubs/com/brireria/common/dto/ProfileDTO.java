/*
 * Stand-in for the maker's common module (com.brireria.common.dto), which cannot be had:
 * a user's profile: how many sessions he may hold at once, and his session timeout in minutes.
 */
package com.brireria.common.dto;

import java.io.Serializable;

public class ProfileDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long session_concurent;
	private long session_timeout;

	public long getSession_concurent() {
		return session_concurent;
	}

	public void setSession_concurent(long session_concurent) {
		this.session_concurent = session_concurent;
	}

	public long getSession_timeout() {
		return session_timeout;
	}

	public void setSession_timeout(long session_timeout) {
		this.session_timeout = session_timeout;
	}
}
