package org.elnetra.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 构造请求地址
 */
public class UrlConstructor {

	/**
	 * 缓存键：GET请求的完整地址
	 */
	public static String obtainUrl(RequestObject ro) {
		return SignToGet(ro.getUrl(), ro.getUrlParams());
	}

	/**
	 * GET地址：url?name=value&...，名和值按UTF-8 URL编码。Names are sorted, so the same
	 * parameters always give the same address (it is also the cache key).
	 */
	public static String SignToGet(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 对POST请求签名。The server checks no signature: the session already rides in the parameters
	 * from RequestObject.getParamsMap, so nothing is added here.
	 */
	public static void SignToPost(RequestObject ro) {
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
