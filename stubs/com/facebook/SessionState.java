/* Stand-in for the Facebook SDK's SessionState, which cannot be had here. */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
