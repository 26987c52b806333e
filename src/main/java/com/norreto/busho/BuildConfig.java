package com.norreto.busho;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
