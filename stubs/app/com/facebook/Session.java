/*
 * Stand-in for the Facebook SDK's session. There is no login server here: a session opens when
 * asked and reports that to its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Session {

	private static final String STATE_KEY = "com.facebook.Session.state";

	private static Session activeSession = null;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the active session, or a new one that becomes active, unless it is open already.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (activeSession == null) {
			activeSession = new Session(activity);
		}
		if (!activeSession.isOpened()) {
			activeSession.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return activeSession;
	}

	/**
	 * The session saved by UiLifecycleHelper.onSaveInstanceState, or null when none was saved.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		String savedState = bundle.getString(STATE_KEY);
		if (savedState == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(savedState);
		return session;
	}

	void saveState(Bundle bundle) {
		bundle.putString(STATE_KEY, this.state.name());
	}

	public SessionState getState() {
		return this.state;
	}

	public boolean isOpened() {
		return this.state == SessionState.OPENED || this.state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this.state == SessionState.CLOSED;
	}

	public void openForRead(OpenRequest request) {
		this.state = SessionState.OPENED;
		if (request.callback != null) {
			request.callback.call(this, this.state, null);
		}
	}
}
