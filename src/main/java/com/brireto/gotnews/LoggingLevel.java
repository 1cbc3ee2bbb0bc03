package com.brireto.gotnews;

/**
 * Logging level of the app (Constants.AppLogLevel).
 */
public enum LoggingLevel {
	DEBUG
}
