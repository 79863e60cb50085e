/*
 * Stand-in for the Facebook SDK's old Facebook class, which cannot be had here. authorize() signs
 * in at once with a new token, as a login dialog that the user accepted would; request() reads a
 * Graph path from the Graph stand-in at the system property "facebook.graph.url".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;

import java.io.IOException;
import java.util.UUID;

public class Facebook {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = "token-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws IOException {
		return Request.call(graphPath + "?access_token=" + accessToken, "GET", null);
	}

	/** Sends parameters to a Graph path, a post to a feed for one; an error answer throws. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		parameters.putString("access_token", accessToken);
		return Request.call(graphPath, httpMethod, Request.form(parameters));
	}
}
