/* Stand-in for the Facebook SDK's FacebookError, which cannot be had here: an error Facebook answered. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
