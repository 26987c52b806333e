package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3, which no registry serves: it keeps only the members the game
 * calls and sends nothing.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * This returns void, unlike v3, which returns a Tracker.
	 */
	public void getTracker(String trackingId) {
	}

	public Logger getLogger() {
		return mLogger;
	}
}
