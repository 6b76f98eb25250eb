package com.solravik.jm;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
