package com.parse;

/**
 * Stand-in for the Parse push and analytics SDK, which no registry serves: it keeps only the
 * members the game calls and sends nothing.
 */
public class ParseUser {
	public static void enableAutomaticUser() {
	}
}
