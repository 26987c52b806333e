/*
 * Base type whose subclasses load their data through loadConfig(Context).
 */
package com.norreto.game.db.csv;

import android.content.Context;

public abstract class AbstractCSV {
	public AbstractCSV() {
	}
	protected abstract void loadConfig(Context cl);
}
