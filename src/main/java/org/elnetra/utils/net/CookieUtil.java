/*
 * Keeps one process-wide map from URL to the last Cookie cached for it; caching again for the same
 * URL replaces the earlier cookie.
 */
package org.elnetra.utils.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class CookieUtil {
	private static Map<String, Cookie> cookies = new HashMap<String, Cookie>();

	public static void cacheCookie(String url, Cookie oCookie) {
		cookies.put(url, oCookie);
	}

	/**
	 * Returns the shared map itself, not a copy.
	 */
	public static Map<String, Cookie> getCookies() {
		return cookies;
	}

}
