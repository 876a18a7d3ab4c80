package com.welnovik.heydo;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
