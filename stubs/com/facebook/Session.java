/*
 * Stand-in for the Facebook SDK's Session, which cannot be had here: it holds the token that the
 * app opens it with. It keeps no token cache, so openActiveSession without the login UI finds none.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private AccessToken accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return null;
	}

	public void open(AccessToken token, StatusCallback callback) {
		if (state.isOpened() || state.isClosed()) {
			throw new UnsupportedOperationException("Session is already open or was closed");
		}
		accessToken = token;
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	String getAccessToken() {
		return accessToken == null ? null : accessToken.token;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
	}
}
