/* Stand-in for the Facebook SDK's HttpMethod, which cannot be had here. */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
