/* Stand-in for the Facebook SDK's DialogError, which cannot be had here: a failed login dialog. */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
