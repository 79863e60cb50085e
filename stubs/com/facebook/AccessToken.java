/* Stand-in for the Facebook SDK's AccessToken, which cannot be had here: a token and its permissions. */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

	final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, Object accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken);
	}
}
