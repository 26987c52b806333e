package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3, which no registry serves: it keeps only the members the game
 * calls and sends nothing.
 */
public class Logger {
	public enum LogLevel { VERBOSE }

	public void setLogLevel(LogLevel level) {
	}
}
