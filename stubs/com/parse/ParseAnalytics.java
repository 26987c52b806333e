package com.parse;

import android.content.Intent;

/**
 * Stand-in for the Parse push and analytics SDK, which no registry serves: it keeps only the
 * members the game calls and sends nothing.
 */
public class ParseAnalytics {
	public static void trackAppOpened(Intent intent) {
	}
}
