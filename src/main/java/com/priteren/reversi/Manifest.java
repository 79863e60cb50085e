/*
 * Holds the permission string that this app uses for receiving GCM messages.
 */
package com.priteren.reversi;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.priteren.reversi.permission.C2D_MESSAGE";
	}
}
