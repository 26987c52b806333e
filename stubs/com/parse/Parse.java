package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse push and analytics SDK, which no registry serves: it keeps only the
 * members the game calls and sends nothing.
 */
public class Parse {
	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
