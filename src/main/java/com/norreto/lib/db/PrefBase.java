package com.norreto.lib.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's save data: one SharedPreferences file of the application.
 */
public class PrefBase {
	/**
	 * All save data is read and written under this one file name; a new name would start from
	 * empty saves. AreaTest also opens the file by this name.
	 */
	private static final String PREF_NAME = "save_data";

	protected static SharedPreferences getSettings(Context c) {
		return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call gives a new editor. Its changes are stored only once it is applied or committed.
	 */
	protected static SharedPreferences.Editor getEditor(Context c) {
		return getSettings(c).edit();
	}
}
