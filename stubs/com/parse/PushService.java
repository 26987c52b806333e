package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Parse push and analytics SDK, which no registry serves: it keeps only the
 * members the game calls and sends nothing.
 */
public class PushService {
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
