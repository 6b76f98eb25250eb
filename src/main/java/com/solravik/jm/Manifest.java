/*
 * Exposes the app's JPush message permission name as a constant for code.
 */
package com.solravik.jm;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.solravik.jm.permission.JPUSH_MESSAGE";
	}
}
