/*
 * Stand-in for the analytics service's tracker: each hit is written to the log with the screen
 * it names. Nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class r {

	private boolean exceptionReporting;
	private String screenName;

	/** Turns exception reporting on or off. */
	public void c(boolean enabled) {
		this.exceptionReporting = enabled;
	}

	/** Sets the screen that the following hits are sent for. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** Sends a hit. */
	public void a(Map<String, String> hit) {
		Log.i("Analytics", hit.get("&t") + " " + this.screenName);
	}
}
