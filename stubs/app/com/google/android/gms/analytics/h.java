/*
 * Stand-in for the analytics service's entry point: it hands out the logger and trackers. Hits
 * are logged, nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class h {

	private static h instance;

	private final Logger logger = new Logger();

	/** The analytics instance. */
	public static synchronized h a(Context context) {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	/** The logger. */
	public Logger g() {
		return this.logger;
	}

	/** A tracker configured by the given XML resource. */
	public r a(int configuration) {
		return new r();
	}

	public static class Logger {

		private int level;

		/** Sets the log level. */
		public void a(int level) {
			this.level = level;
		}
	}
}
