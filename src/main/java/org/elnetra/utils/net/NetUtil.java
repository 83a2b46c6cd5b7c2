/*
 * Sends form-encoded POST and query-string GET requests through Apache HttpClient on Android, and
 * offers a few ConnectivityManager checks. Replies come back as strings, Gson objects or filled
 * JsonBaseBean instances. Most request methods read the url, parameters, timeout and cookie flags
 * from a RequestObject, take a shared client from getNewHttpClient or getNewHttpClientForSSL,
 * unwrap gzip when the Content-Encoding header asks for it, and read the body with
 * getResponseContent. Cookies move between those shared clients and the CookieUtil cache:
 * withCookie loads the cache into a fresh client store before sending, and updateCookie copies the
 * client store back afterwards. The cached requestGet overloads also keep the last body per
 * UrlConstructor.obtainUrl key in JsonFileCache. Each client's timeouts and trust setup are fixed
 * by the Context passed when it is first created.
 */
package org.elnetra.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.json.JsonBaseBean;

/**
 * Static HTTP helpers built on the Apache client. The plain request methods run on the one
 * DefaultHttpClient in customerHttpClient and the SSL ones on the one in sslHttpClient, so cookie
 * stores set by one call stay on that client for the next.
 */
public class NetUtil {
	/**
	 * Tag for the android.util.Log calls; most tracing here goes to System.out instead.
	 */
	private static final String TAG = NetUtil.class.getSimpleName();
	/**
	 * Asset name, password and KeyStore type are read together only by getNewHttpClientForSSL to
	 * build the trust store for sslHttpClient. A change to any of them takes effect only before
	 * that client is first created in the process.
	 */
	private static final String KEY_STORE_PATH_NAME = "yuns.p12";
	private static final String KEY_STORE_PASSWORD = "<keystore-password>";
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";
	/**
	 * Charset used for form bodies, for URL-encoding query parts and as the clients' default
	 * content charset.
	 */
	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Shared Gson used by the Type-based decoders; the Class-based decoders make a fresh local
	 * Gson on each call instead.
	 */
	private static Gson gson = new Gson();

	/**
	 * Callback handed the raw response body by the two listener POST overloads. It runs on the
	 * calling thread, only on status 200, before cookies are cached and before any JSON shape
	 * check, so it also sees blank or non-JSON bodies.
	 */
	public interface Resultlistener {
		void onSucceed(String result);
	}

	/**
	 * Created lazily by getNewHttpClient, with the platform's HTTPS setup.
	 */
	private static DefaultHttpClient customerHttpClient;
	/**
	 * Created lazily by getNewHttpClientForSSL, with HTTPS on the bundled trust store, whichever
	 * client is made first.
	 */
	private static DefaultHttpClient sslHttpClient;

	/**
	 * POST over the SSL-configured client. Returns null on any status other than 200. Otherwise it
	 * returns a Gson-decoded object (null for an empty body) when ro.isJson() is true and the raw
	 * body string when it is false.
	 */
	public static <T> T postForSSL(final RequestObject ro, Type type) throws GetHttpClientException,
			ClientProtocolException, IOException {
		// The SSL client is a process-wide singleton, so the context here matters only if this
		// call is the one that creates it.
		String url = ro.getUrl();
		DefaultHttpClient httpClient = getNewHttpClientForSSL(ro.getContext());
		HttpPost httpPost = new HttpPost(url);
		// A timeout of 0 leaves the request parameters empty, so the connect and read timeouts set
		// when the client was built (10000 or 15000 ms) apply. Any other value overrides both for
		// this request only.
		HttpParams params = new BasicHttpParams();
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		httpPost.setParams(params);
		// Only advertises gzip; the body is unwrapped below only when the server's
		// Content-Encoding header actually says gzip.
		httpPost.setHeader("Accept-Encoding", "gzip");

		// Writes the url, and below every parameter name and value, to standard output.
		System.out.println("net url=\n" + url);
		// 设置POST参数
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		// Simple map entries go into the body first and extra pairs after them, in list order. A
		// name present in both is sent twice rather than merged.
		if (ro.getSimpleParams() != null) {
			Map<String,String> paramsMap = ro.getSimpleParams();
			if (paramsMap != null && !paramsMap.isEmpty()) {
				for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
					BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
					formparams.add(param);
					System.out.println("key=" + entry.getKey());
					System.out.println("\t value=" + entry.getValue());
				}
			}
		}

		if (ro.getExtraParams() != null) {
			List<String[]> paramsList = ro.getExtraParams();
			if (paramsList != null && !paramsList.isEmpty()) {
				for (String[] param : paramsList) {
					// Each extra entry is read as {name, value}: elements past index 1 are
					// ignored, and an array shorter than two throws ArrayIndexOutOfBoundsException
					// before anything is sent.
					BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
					formparams.add(extraParam);
					System.out.println("key=" + param[0]);
					System.out.println("\t value=" + param[1]);
				}
			}
		}

		// An empty parameter list still produces a valid, zero-length form body.
		HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		httpPost.setEntity(entity);
		// The client is shared, so the fresh store built from CookieUtil's cache replaces the
		// store for every later call on this client too. When the flag is false, whatever store an
		// earlier call left on the client is sent.
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			Map<String,Cookie> cookieMap = CookieUtil.getCookies();
			for (String cookieKey : cookieMap.keySet()) {
				cookieStore.addCookie(cookieMap.get(cookieKey));
			}

			httpClient.setCookieStore(cookieStore);
		}
		// Blocks the calling thread; connection failures and timeouts surface as IOException to
		// the caller.
		HttpResponse response = httpClient.execute(httpPost);
		// Any status other than 200 returns null; its body is discarded unread, which hands the
		// connection back to the pool.
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in post");
				in = new GZIPInputStream(in);
			}
			// The reader closes the stream, which also closes the gzip wrapper and the entity
			// content, so the connection is released without EntityUtils.consume.
			String result = NetUtil.getResponseContent(in);
			// Copies every cookie now in the client store into CookieUtil under its name, so a
			// later cookie with the same name replaces an earlier one in the cache.
			if (ro.isUpdateCookie()) {
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if ((cookies != null) && (!cookies.isEmpty())) {
					for (Cookie cookie : cookies) {
						CookieUtil.cacheCookie(cookie.getName(), cookie);
					}
				}
			}
			System.out.println("net url=\n" + url);
			System.out.println("net return result=\n" + result);

			// A top-level JSON array cannot go through getAsJsonObject, so it is wrapped and
			// addressed by name instead. For example, "[1,2]" becomes {"data":[1,2]} and the type
			// is decoded from [1,2]. The callbackParam set on ro stays "data" if the same
			// RequestObject is reused.
			if ((result != null) && (result.startsWith("[")) && (result.endsWith("]"))) {
				ro.setCallbackParam("data");
				result = "{\"data\":" + result + "}";
			}

			if (ro.isJson()) {
				// An empty body returns null before parsing, as in get(RequestObject, Type).
				if (StringUtil.isEmpty(result)) {
					return null;
				}
				JsonParser jps = new JsonParser();
				// getAsJsonObject throws IllegalStateException when the body parses to something
				// other than an object, such as a bare number or string, and malformed text throws
				// from the parser.
				JsonObject jElement = jps.parse(result).getAsJsonObject();
				// When the named member is absent, jElement.get returns null and Gson decodes that
				// as null, so the caller gets null rather than an exception.
				if (!StringUtil.isEmpty(ro.getCallbackParam())) {
					return (T) gson.fromJson(jElement.get(ro.getCallbackParam()), type);
				} else {
					return (T) gson.fromJson(jElement, type);
				}
			}
			// Unchecked cast: with isJson false the raw String is returned, so T must be String or
			// the caller fails with ClassCastException at the assignment.
			return (T) result;
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	/**
	 * Same request building, gzip handling, array wrapping and decoding as
	 * postForSSL(RequestObject, Type), but it runs on customerHttpClient from getNewHttpClient
	 * with the platform's HTTPS setup.
	 */
	public static <T> T post(final RequestObject ro, Type type) throws GetHttpClientException, ClientProtocolException,
			IOException {
		String url = ro.getUrl();
		DefaultHttpClient httpClient = getNewHttpClient(ro.getContext());
		HttpPost httpPost = new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		httpPost.setParams(params);
		httpPost.setHeader("Accept-Encoding", "gzip");

		System.out.println("net url=\n" + url);
		// 设置POST参数
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		if (ro.getSimpleParams() != null) {
			Map<String,String> paramsMap = ro.getSimpleParams();
			if (paramsMap != null && !paramsMap.isEmpty()) {
			    for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
				BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
				formparams.add(param);
				System.out.println("key=" + entry.getKey());
				System.out.println("\t value=" + entry.getValue());
			    }
			}
		}

		if (ro.getExtraParams() != null) {
			List<String[]> paramsList = ro.getExtraParams();
			if (paramsList != null && !paramsList.isEmpty()) {
				for (String[] param : paramsList) {
					BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
					formparams.add(extraParam);
					System.out.println("key=" + param[0]);
					System.out.println("\t value=" + param[1]);
				}
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		httpPost.setEntity(entity);
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			Map<String,Cookie> cookieMap = CookieUtil.getCookies();
			for (String cookieKey : cookieMap.keySet()) {
				cookieStore.addCookie(cookieMap.get(cookieKey));
			}
			httpClient.setCookieStore(cookieStore);
		}
		HttpResponse response = httpClient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in post");
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			if (ro.isUpdateCookie()) {
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if ((cookies != null) && (!cookies.isEmpty())) {
					for (Cookie cookie : cookies) {
						CookieUtil.cacheCookie(cookie.getName(), cookie);
					}
				}
			}
			System.out.println("net url=\n" + url);
			System.out.println("net return result=\n" + result);

			// Same array wrapping as the SSL variant; it also sets callbackParam on ro, so the
			// Gson decode below reads the "data" member.
			if ((result != null) && (result.startsWith("[")) && (result.endsWith("]"))) {
				ro.setCallbackParam("data");
				result = "{\"data\":" + result + "}";
			}

			if (ro.isJson()) {
				// An empty body returns null before parsing, as in get(RequestObject, Type).
				if (StringUtil.isEmpty(result)) {
					return null;
				}
				JsonParser jps = new JsonParser();
				JsonObject jElement = jps.parse(result).getAsJsonObject();
				if (!StringUtil.isEmpty(ro.getCallbackParam())) {
					return (T) gson.fromJson(jElement.get(ro.getCallbackParam()), type);
				} else {
					return (T) gson.fromJson(jElement, type);
				}
			}
			return (T) result;
		}
		// Reading nothing from a non-200 reply but consuming it returns the pooled connection
		// before null is returned.
		EntityUtils.consume(response.getEntity());
		return null;
	}

	/**
	 * Reports the outcome in the returned bean's responseType. A non-200 status gives a new bean
	 * marked CONNECT_FAULT. A blank body, or one whose first and last characters are not braces or
	 * brackets, gives a new bean marked NOT_JSON. Only on success is the caller's own
	 * retJsonBaseBean filled by analysisJson, marked SUCCEED and returned.
	 */
	public static JsonBaseBean post(RequestObject ro, JsonBaseBean retJsonBaseBean, Resultlistener listener)
			throws GetHttpClientException, ClientProtocolException, IOException {
		String url = ro.getUrl();
		DefaultHttpClient httpClient = getNewHttpClient(ro.getContext());
		HttpPost httpPost = new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		httpPost.setParams(params);
		httpPost.setHeader("Accept-Encoding", "gzip");

		System.out.println("net url=\n" + url);
		// 设置POST参数
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		if (ro.getSimpleParams() != null) {
			Map<String,String> paramsMap = ro.getSimpleParams();
			if (paramsMap != null && !paramsMap.isEmpty()) {
			    for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
				BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
				formparams.add(param);
				System.out.println("key=" + entry.getKey());
				System.out.println("\t value=" + entry.getValue());
			    }
			}
		}

		if (ro.getExtraParams() != null) {
			List<String[]> paramsList = ro.getExtraParams();
			if (paramsList != null && !paramsList.isEmpty()) {
				for (String[] param : paramsList) {
					BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
					formparams.add(extraParam);
					System.out.println("key=" + param[0]);
					System.out.println("\t value=" + param[1]);
				}
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		httpPost.setEntity(entity);
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			Map<String,Cookie> cookieMap = CookieUtil.getCookies();
			for (String cookieKey : cookieMap.keySet()) {
				cookieStore.addCookie(cookieMap.get(cookieKey));
			}
			httpClient.setCookieStore(cookieStore);
		}
		HttpResponse response = httpClient.execute(httpPost);
		// Logs the numeric status before it is checked, so failing statuses appear in the debug
		// log too.
		Log.d("StatusLine--->", response.getStatusLine().getStatusCode() + "");
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in post");
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			// Called before the cookie update and before any check, so the listener gets the body
			// even when this method then reports NOT_JSON. A null listener throws
			// NullPointerException here, after the request has already been sent.
			listener.onSucceed(result);
			Log.d(TAG, result);
			if (ro.isUpdateCookie()) {
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if ((cookies != null) && (!cookies.isEmpty())) {
					for (Cookie cookie : cookies) {
						CookieUtil.cacheCookie(cookie.getName(), cookie);
					}
				}
			}
			System.out.println("net url=\n" + url);
			System.out.println("net return result=\n" + result);

			// isBlank also catches whitespace-only bodies, which would otherwise pass the charAt
			// calls below but fail the shape test.
			if ((StringUtils.isBlank(result))) {
				// 检查返回结果内容
				JsonBaseBean retJsonBaseBeanTmp = new JsonBaseBean();
				retJsonBaseBeanTmp.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
				return retJsonBaseBeanTmp;
			}

			// The JSON test looks only at the first and last characters: "{...]" passes, while "
			// {}" with a leading space or "null" fails and comes back as NOT_JSON.
			char sC = result.charAt(0);
			char lC = result.charAt(result.length() - 1);

			if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
				// The caller's bean is filled in place; how it treats text that merely starts and
				// ends with brackets is up to JsonBaseBean.analysisJson.
				retJsonBaseBean.analysisJson(result);

				retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
			} else {
				// 检查返回结果内容
				JsonBaseBean retJsonBaseBeanTmp = new JsonBaseBean();
				retJsonBaseBeanTmp.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
				return retJsonBaseBeanTmp;

			}
		} else {
			// The body of a non-200 reply is drained so the shared connection manager can reuse
			// the connection.
			EntityUtils.consume(response.getEntity());
			// 检查返回结果内容
			JsonBaseBean retJsonBaseBeanTmp = new JsonBaseBean();
			retJsonBaseBeanTmp.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			return retJsonBaseBeanTmp;
		}

		return retJsonBaseBean;
	}

	/**
	 * 返回结果使用json传输
	 */
	public static <T> T post(RequestObject ro, Class<?> cls, Resultlistener listener) throws GetHttpClientException,
    ClientProtocolException, IOException {
	// Decodes the whole body with Gson into cls, with no array wrapping and no callbackParam
	// lookup, so an array body needs cls to be an array or collection type. Returns null for a
	// non-200 status, a blank body, or a body failing the first and last character test. The
	// listener still receives the raw text first.
	String url = ro.getUrl();
	DefaultHttpClient httpClient = getNewHttpClient(ro.getContext());
	HttpPost httpPost = new HttpPost(url);
	HttpParams params = new BasicHttpParams();
	if (ro.getTimeout() != 0) {
	    HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
	    HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
	}
	httpPost.setParams(params);
	httpPost.setHeader("Accept-Encoding", "gzip");

	System.out.println("net url=\n" + url);
	// 设置POST参数
	List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
	if (ro.getSimpleParams() != null) {
	    Map<String,String> paramsMap = ro.getSimpleParams();
	    if (paramsMap != null && !paramsMap.isEmpty()) {
		for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
		    BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
		    formparams.add(param);
		    System.out.println("key=" + entry.getKey());
		    System.out.println("\t value=" + entry.getValue());
		}
	    }
	}

	if (ro.getExtraParams() != null) {
	    List<String[]> paramsList = ro.getExtraParams();
	    if (paramsList != null && !paramsList.isEmpty()) {
		for (String[] param : paramsList) {
		    BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
		    formparams.add(extraParam);
		    System.out.println("key=" + param[0]);
		    System.out.println("\t value=" + param[1]);
		}
	    }
	}
	HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
	httpPost.setEntity(entity);
	if (ro.isWithCookie()) {
	    CookieStore cookieStore = new BasicCookieStore();
	    Map<String,Cookie> cookieMap = CookieUtil.getCookies();
	    for (String cookieKey : cookieMap.keySet()) {
		cookieStore.addCookie(cookieMap.get(cookieKey));
	    }
	    httpClient.setCookieStore(cookieStore);
	}
	HttpResponse response = httpClient.execute(httpPost);
	if (response.getStatusLine().getStatusCode() == 200) {
	    InputStream in = response.getEntity().getContent();
	    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
		Log.e(TAG, "gzip InputStream in post");
		in = new GZIPInputStream(in);
	    }
	    String result = NetUtil.getResponseContent(in);
	    // The listener fires before the shape check, so it may be handed text for which this
	    // method then returns null.
	    listener.onSucceed(result);
	    Log.d(TAG, result);
	    if (ro.isUpdateCookie()) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if ((cookies != null) && (!cookies.isEmpty())) {
		    for (Cookie cookie : cookies) {
			CookieUtil.cacheCookie(cookie.getName(), cookie);
		    }
		}

	    }
	    System.out.println("net url=\n" + url);
	    System.out.println("net return result=\n" + result);

	    if ((StringUtils.isBlank(result))) {
		// 检查返回结果内容
		    return null;    
	    }

	    char sC = result.charAt(0);
	    char lC = result.charAt(result.length() - 1);

	    if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
		    // This local Gson shadows the static field; both are default Gson instances, so
		    // decoding is the same.
		    Gson gson = new Gson();
		    return (T) gson.fromJson(result, cls);
	    } else {
		    return null;

	    }
	}

	EntityUtils.consume(response.getEntity());
	return null;
	    }
	    
	    /**
	     * 返回结果使用json传输
	     */
	    public static <T> T post(final RequestObject ro , Class<?> cls) throws GetHttpClientException, ClientProtocolException, IOException {
		    // Identical in request building and decoding to the listener overload above, without
		    // the callback. The body goes to Log.d as well as standard output.
		    String url = ro.getUrl();
		    DefaultHttpClient httpClient = getNewHttpClient(ro.getContext());
		    HttpPost httpPost = new HttpPost(url);
		    HttpParams params = new BasicHttpParams();
		    if (ro.getTimeout() != 0) {
			    HttpConnectionParams.setConnectionTimeout(params,ro.getTimeout());
			    HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		    }
		    httpPost.setParams(params);
		    httpPost.setHeader("Accept-Encoding", "gzip");

		    System.out.println("net url=\n" + url);
		    // 设置POST参数
		    List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		    if (ro.getSimpleParams() != null) {
			    Map<String,String> paramsMap = ro.getSimpleParams();
			    if (paramsMap != null && !paramsMap.isEmpty()) {
				for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
				    BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
				    formparams.add(param);
				    System.out.println("key=" + entry.getKey());
				    System.out.println("\t value=" + entry.getValue());
				}
			    }
		    }

		    if (ro.getExtraParams() != null) {
			    List<String[]> paramsList = ro.getExtraParams();
			    if (paramsList != null && !paramsList.isEmpty()) {
				    for (String[] param : paramsList) {
					    BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
					    formparams.add(extraParam);
					    System.out.println("key=" + param[0]);
					    System.out.println("\t value=" + param[1]);
				    }
			    }
		    }
		    HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		    httpPost.setEntity(entity);
		    if (ro.isWithCookie()) {
			    CookieStore cookieStore = new BasicCookieStore();
			    Map<String,Cookie> cookieMap = CookieUtil.getCookies();
			    for (String cookieKey : cookieMap.keySet()) {
				    cookieStore.addCookie(cookieMap.get(cookieKey));
			    }
			    httpClient.setCookieStore(cookieStore);
		    }
		    HttpResponse response = httpClient.execute(httpPost);
		    if (response.getStatusLine().getStatusCode() == 200) {
			    InputStream in = response.getEntity().getContent();
			    Header contentEncoding = response.getFirstHeader("Content-Encoding");
			    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				    Log.e(TAG, "gzip InputStream in post");
				    in = new GZIPInputStream(in);
			    }
			    // getResponseContent never returns null, so Log.d here always gets a string,
			    // possibly empty.
			    String result = NetUtil.getResponseContent(in);
			    Log.d(TAG, result);
			    if (ro.isUpdateCookie()) {
				    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				    if ((cookies != null) && (!cookies.isEmpty())) {
					    for (Cookie cookie : cookies) {
						    CookieUtil.cacheCookie(cookie.getName(), cookie);
					    }
				    }
				    
			    }
			    System.out.println("net url=\n" + url);
			    System.out.println("net return result=\n" + result);
			    
			    if ((StringUtils.isBlank(result))) {
				    // 检查返回结果内容
				    return null;

			    }
			    
			    char sC = result.charAt(0);
			    char lC = result.charAt(result.length() - 1);
			    
			    if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
				    Gson gson = new Gson();
				    return (T) gson.fromJson(result, cls);
			    } else {
				    return null;

			    }
		    }

		    EntityUtils.consume(response.getEntity());
		    return null;
	    }
	    
	    /**
	     * 返回结果使用json传输
	     */
	    public static <T> T postForSSL(final RequestObject ro , Class<?> cls) throws GetHttpClientException, ClientProtocolException, IOException {
		    // Same flow as post(RequestObject, Class) but executed on sslHttpClient. The body is
		    // printed to standard output only.
		    String url = ro.getUrl();
		    DefaultHttpClient httpClient = getNewHttpClientForSSL(ro.getContext());
		    HttpPost httpPost = new HttpPost(url);
		    HttpParams params = new BasicHttpParams();
		    if (ro.getTimeout() != 0) {
			    HttpConnectionParams.setConnectionTimeout(params,ro.getTimeout());
			    HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		    }
		    httpPost.setParams(params);
		    httpPost.setHeader("Accept-Encoding", "gzip");

		    System.out.println("net url=\n" + url);
		    // 设置POST参数
		    List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		    if (ro.getSimpleParams() != null) {
			    Map<String,String> paramsMap = ro.getSimpleParams();
			    if (paramsMap != null && !paramsMap.isEmpty()) {
				for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
				    BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),entry.getValue());
				    formparams.add(param);
				    System.out.println("key=" + entry.getKey());
				    System.out.println("\t value=" + entry.getValue());
				}
			    }
		    }

		    if (ro.getExtraParams() != null) {
			    List<String[]> paramsList = ro.getExtraParams();
			    if (paramsList != null && !paramsList.isEmpty()) {
				    for (String[] param : paramsList) {
					    BasicNameValuePair extraParam = new BasicNameValuePair(param[0], param[1]);
					    formparams.add(extraParam);
					    System.out.println("key=" + param[0]);
					    System.out.println("\t value=" + param[1]);
				    }
			    }
		    }
		    HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		    httpPost.setEntity(entity);
		    if (ro.isWithCookie()) {
			    CookieStore cookieStore = new BasicCookieStore();
			    Map<String,Cookie> cookieMap = CookieUtil.getCookies();
			    for (String cookieKey : cookieMap.keySet()) {
				    cookieStore.addCookie(cookieMap.get(cookieKey));
			    }
			    httpClient.setCookieStore(cookieStore);
		    }
		    HttpResponse response = httpClient.execute(httpPost);
		    if (response.getStatusLine().getStatusCode() == 200) {
			    InputStream in = response.getEntity().getContent();
			    Header contentEncoding = response.getFirstHeader("Content-Encoding");
			    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				    Log.e(TAG, "gzip InputStream in post");
				    in = new GZIPInputStream(in);
			    }
			    String result = NetUtil.getResponseContent(in);
			    if (ro.isUpdateCookie()) {
				    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				    if ((cookies != null) && (!cookies.isEmpty())) {
					    for (Cookie cookie : cookies) {
						    CookieUtil.cacheCookie(cookie.getName(), cookie);
					    }
				    }
				    
			    }
			    System.out.println("net url=\n" + url);
			    System.out.println("net return result=\n" + result);
			    
			    if ((StringUtils.isBlank(result))) {
				    // 检查返回结果内容
				    return null;

			    }
			    
			    char sC = result.charAt(0);
			    char lC = result.charAt(result.length() - 1);
			    
			    if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
				    Gson gson = new Gson();
				    return (T) gson.fromJson(result, cls);
			    } else {
				    return null;

			    }
		    }

		    EntityUtils.consume(response.getEntity());
		    return null;
	    }

	/**
	 * Fire-and-forget POST. The response body is discarded unread, and the result is true only for
	 * status 200.
	 */
	public static boolean postMessage(Context context, String url, Map<String, String> params)
			throws GetHttpClientException, ClientProtocolException, IOException {
		DefaultHttpClient httpClient = getNewHttpClient(context);
		HttpPost httpPost = new HttpPost(url);
		HttpParams httpParams = new BasicHttpParams();
		// Fixed 3000 ms connect and 5000 ms read timeouts regardless of the client's defaults. No
		// cookies are attached or cached by this call, though a store left on the shared client by
		// an earlier call is still sent.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		httpPost.setParams(httpParams);
		httpPost.setHeader("Accept-Encoding", "gzip");
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		if ((params != null) && (params.size() > 0)) {
			for (Map.Entry<String,String> termEntry : params.entrySet()) {
				BasicNameValuePair param = new BasicNameValuePair(termEntry.getKey(),
						termEntry.getValue());
				formparams.add(param);
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		httpPost.setEntity(entity);

		HttpResponse response = httpClient.execute(httpPost);
		// The body is consumed before the status check, so the connection is released on every
		// path that returns normally.
		EntityUtils.consume(response.getEntity());
		if (response.getStatusLine().getStatusCode() == 200) {
			return true;
		}
		return false;
	}

	/**
	 * Twin of postMessage on sslHttpClient, with the same fixed timeouts and the same
	 * true-only-for-200 result.
	 */
	public static boolean postMessageForSSL(Context context, String url, Map<String, String> params)
			throws GetHttpClientException, ClientProtocolException, IOException {
		DefaultHttpClient httpClient = getNewHttpClientForSSL(context);
		HttpPost httpPost = new HttpPost(url);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		httpPost.setParams(httpParams);
		httpPost.setHeader("Accept-Encoding", "gzip");
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		if ((params != null) && (params.size() > 0)) {
			for (Map.Entry<String,String> termEntry : params.entrySet()) {
				BasicNameValuePair param = new BasicNameValuePair(termEntry.getKey(),
						termEntry.getValue());
				formparams.add(param);
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(formparams, CHARSET_UTF8);
		httpPost.setEntity(entity);

		HttpResponse response = httpClient.execute(httpPost);
		EntityUtils.consume(response.getEntity());
		if (response.getStatusLine().getStatusCode() == 200) {
			return true;
		}
		return false;
	}

	public static <T> T get(RequestObject ro, Type type) throws GetHttpClientException, ClientProtocolException,
			IOException {
		DefaultHttpClient httpClient = getNewHttpClient(ro.getContext());

		String url = ro.getUrl() + getRequestParams(ro);

		HttpGet rawGet = new HttpGet(url);
		HttpParams params = new BasicHttpParams();
		// As in the POST methods, 0 leaves the client's connect and read timeouts in force.
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		rawGet.setParams(params);
		rawGet.setHeader("Accept-Encoding", "gzip");
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			Map<String, Cookie> cookieMap = CookieUtil.getCookies();
			for (String cookieKey : cookieMap.keySet()) {
				cookieStore.addCookie(cookieMap.get(cookieKey));
			}
			httpClient.setCookieStore(cookieStore);
		}
		HttpResponse response = httpClient.execute(rawGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in get");
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			if (ro.isUpdateCookie()) {
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if ((cookies != null) && (!cookies.isEmpty())) {
					for (Cookie cookie : cookies) {
						CookieUtil.cacheCookie(cookie.getName(), cookie);
					}
				}
			}
			// Unlike the POST variants, no array wrapping happens here, so a top-level array body
			// makes getAsJsonObject throw. callbackParam selects a member of an object body
			// exactly as in postForSSL.
			if (ro.isJson()) {
				if (StringUtil.isEmpty(result)) {
					return null;
				}

				JsonParser jps = new JsonParser();
				JsonObject jElement = jps.parse(result).getAsJsonObject();
				if (!StringUtil.isEmpty(ro.getCallbackParam())) {
					return (T) gson.fromJson(jElement.get(ro.getCallbackParam()), type);
				} else {
					return (T) gson.fromJson(jElement, type);
				}
			}
			// Raw body returned through an unchecked cast, so T must be String when isJson is
			// false.
			return (T) result;
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	public static <T> T getForSSL(RequestObject ro, Type type) throws GetHttpClientException, ClientProtocolException,
			IOException {
		// Same query building, cookie handling and decoding as get(RequestObject, Type), on the
		// client whose HTTPS trust comes from the bundled key store.
		DefaultHttpClient httpClient = getNewHttpClientForSSL(ro.getContext());

		String url = ro.getUrl() + getRequestParams(ro);

		HttpGet rawGet = new HttpGet(url);
		HttpParams params = new BasicHttpParams();
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		rawGet.setParams(params);
		rawGet.setHeader("Accept-Encoding", "gzip");
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			Map<String, Cookie> cookieMap = CookieUtil.getCookies();
			for (String cookieKey : cookieMap.keySet()) {
				cookieStore.addCookie(cookieMap.get(cookieKey));
			}
			httpClient.setCookieStore(cookieStore);
		}
		HttpResponse response = httpClient.execute(rawGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in get");
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			if (ro.isUpdateCookie()) {
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				if ((cookies != null) && (!cookies.isEmpty())) {
					for (Cookie cookie : cookies) {
						CookieUtil.cacheCookie(cookie.getName(), cookie);
					}
				}
			}
			if (ro.isJson()) {
				if (StringUtil.isEmpty(result)) {
					return null;
				}
				JsonParser jps = new JsonParser();
				JsonObject jElement = jps.parse(result).getAsJsonObject();
				if (!StringUtil.isEmpty(ro.getCallbackParam())) {
					return (T) gson.fromJson(jElement.get(ro.getCallbackParam()), type);
				} else {
					return (T) gson.fromJson(jElement, type);
				}
			}
			return (T) result;
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	public static String getResponseString(Context context, String url) throws GetHttpClientException,
			ClientProtocolException, IOException {
		// Always sends the cached CookieUtil cookies and always copies the client store back
		// afterwards, with no RequestObject flags. Fixed 5000 ms connect and 8000 ms read timeouts
		// apply, and the result is the raw body or null for a non-200 status.
		DefaultHttpClient httpClient = getNewHttpClient(context);
		HttpGet rawGet = new HttpGet(url);
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		rawGet.setParams(params);
		rawGet.setHeader("Accept-Encoding", "gzip");
		CookieStore cookieStore = new BasicCookieStore();
		Map<String, Cookie> cookieMap = CookieUtil.getCookies();
		for (String cookieKey : cookieMap.keySet()) {
			cookieStore.addCookie(cookieMap.get(cookieKey));
		}
		httpClient.setCookieStore(cookieStore);

		HttpResponse response = httpClient.execute(rawGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			// The client store still holds the cookies just loaded from the cache plus any the
			// server set, so all of them are rewritten into CookieUtil under their names.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if ((cookieMap != null) && (!cookies.isEmpty())) {
				for (Cookie cookie : cookies) {
					CookieUtil.cacheCookie(cookie.getName(), cookie);
				}
			}
			return result;
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	public static String getResponseStringForSSL(Context context, String url) throws GetHttpClientException,
			ClientProtocolException, IOException {
		// SSL twin of getResponseString, with the same cookie round trip and fixed timeouts.
		DefaultHttpClient httpClient = getNewHttpClientForSSL(context);
		HttpGet rawGet = new HttpGet(url);
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		rawGet.setParams(params);
		rawGet.setHeader("Accept-Encoding", "gzip");
		CookieStore cookieStore = new BasicCookieStore();
		Map<String, Cookie> cookieMap = CookieUtil.getCookies();
		for (String cookieKey : cookieMap.keySet()) {
			cookieStore.addCookie(cookieMap.get(cookieKey));
		}
		httpClient.setCookieStore(cookieStore);

		HttpResponse response = httpClient.execute(rawGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				in = new GZIPInputStream(in);
			}
			String result = NetUtil.getResponseContent(in);
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if ((cookieMap != null) && (!cookies.isEmpty())) {
				for (Cookie cookie : cookies) {
					CookieUtil.cacheCookie(cookie.getName(), cookie);
				}
			}
			return result;
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	/**
	 * Builds the query string. For example, map {a=1} with extras [[b,2]] gives "?a=1&b=2". Names
	 * and values are URL-encoded as UTF-8, so "a b&c" goes as "a+b%26c".
	 */
	private static String getRequestParams(RequestObject vo) throws UnsupportedEncodingException {
		// isFirstParam records whether '?' has already been written, so the extra pairs start with
		// '?' only when the map contributed nothing. String.valueOf turns a null value into the
		// text "null", which is then sent as a literal value.
		StringBuilder sb = new StringBuilder();
		boolean isFirstParam = true;
		Map<String,String> requestParams = vo.getSimpleParams();
		if (requestParams != null && !requestParams.isEmpty()) {
			sb.append("?");
			isFirstParam = false;
			for (String name : requestParams.keySet()) {
				sb.append(URLEncoder.encode(name, CHARSET_UTF8) + "=" + URLEncoder.encode(String.valueOf(requestParams.get(name)), CHARSET_UTF8));
				sb.append("&");
			}
		}
		// parse extra params
		List<String[]> extraParams = vo.getExtraParams();
		if ((extraParams != null) && (!extraParams.isEmpty())) {
			if(isFirstParam){
			    sb.append("?");
			}
			for (String[] pair : extraParams) {
				sb.append(URLEncoder.encode(pair[0], CHARSET_UTF8) + "=" + URLEncoder.encode(String.valueOf(pair[1]), CHARSET_UTF8));
				sb.append("&");
			}
		}
		// Every pair was followed by '&', so the last character is cut. For example, "?a=1&b=2&"
		// becomes "?a=1&b=2", and with no parameters at all the result is "".
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	/**
	 * 获取返回的字符串
	 */
	public static String getResponseContent(InputStream in) {
		// Always decodes as UTF-8, whatever charset the response declares. Lines are joined with
		// their separators dropped, so "a\nb" comes back as "ab". On a read error the stack trace
		// is printed and the text read so far is returned, so the result is never null.
		StringBuffer result = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	public static String requestGet(Context context, String url) throws GetHttpClientException,
			ClientProtocolException, IOException {
		// Sets no timeouts on the request, so the client's 10000 or 15000 ms defaults apply. It
		// attaches and caches no cookies explicitly and returns the raw body, or null for any
		// status other than 200.
		String result = null;
		HttpClient client = getNewHttpClient(context);
		HttpGet rawGet = new HttpGet(url);
		HttpParams httpParams = new BasicHttpParams();
		rawGet.setParams(httpParams);
		rawGet.setHeader("Accept-Encoding", "gzip");
		HttpResponse response = client.execute(rawGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in requestGet");
				in = new GZIPInputStream(in);
			}
			result = NetUtil.getResponseContent(in);
			Log.d(TAG, result);
		} else {
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}

	public static String requestGetForSSL(Context context, String url) throws GetHttpClientException,
			ClientProtocolException, IOException {
		// SSL twin of requestGet(Context, String): the same defaults and null on non-200, executed
		// on sslHttpClient.
		String result = null;
		HttpClient client = getNewHttpClientForSSL(context);
		HttpGet rawGet = new HttpGet(url);
		HttpParams httpParams = new BasicHttpParams();
		rawGet.setParams(httpParams);
		rawGet.setHeader("Accept-Encoding", "gzip");
		HttpResponse response = client.execute(rawGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
				Log.e(TAG, "gzip InputStream in requestGet");
				in = new GZIPInputStream(in);
			}
			result = NetUtil.getResponseContent(in);
			Log.d(TAG, result);
		} else {
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}
 
	private static int obtainJsonObject(Context context, String key,
			JsonBaseBean baseBean, String result) {
		// Returns 1 after caching the text under key and filling baseBean when the first and last
		// characters are braces or brackets. A blank result returns 0 and leaves the cache alone.
		// Other text returns 0 and overwrites the cache entry with "".
		int ret = 0;
		if (StringUtils.isBlank(result)) {
			return ret;
		}
		char sC = result.charAt(0);
		char lC = result.charAt(result.length() - 1);
		if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
			JsonFileCache.storeData(context, key, result);
			baseBean.analysisJson(result);
			ret = 1;
			return ret;
		}
		JsonFileCache.storeData(context, key, "");

		return ret;
	}

	/**
	 * Class-based counterpart of the method above, with the same cache writes: JSON-shaped text is
	 * stored and decoded into cls, other non-blank text stores "" and returns null, and a blank
	 * result returns null without touching the cache.
	 */
	private static <T> T obtainJsonObject(Context context, String key,
			Class<T> cls, String result) {
		// 检查返回结果内容
		if (StringUtils.isBlank(result)) {
			return null;
		}

		char sC = result.charAt(0);
		char lC = result.charAt(result.length() - 1);

		if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
			// 缓存json文件
			JsonFileCache.storeData(context, key, result);

			Gson gson = new Gson();
			return gson.fromJson(result, cls);
		}
		JsonFileCache.storeData(context, key, "");
		return null;
	}

	public static <T> T requestGet(Context context, RequestObject requestObj,
			Class<T> baseBean, boolean isCache) {
		// The cache key comes from UrlConstructor.obtainUrl, while the fetched url comes from
		// UrlConstructor.SignToGet. The two are built separately and may differ.
		String key = UrlConstructor.obtainUrl(requestObj);
		try {

			// With isCache false the network is always used and the cache is only written. With
			// isCache true the network is used only when JsonFileCache reports no entry for the
			// key.
			if (!isCache) {
				String result = NetUtil.requestGet(context, UrlConstructor
						.SignToGet(requestObj.getUrl(),
								requestObj.getUrlParams()));
				return obtainJsonObject(context, key, baseBean, result);
			}

			if (!JsonFileCache.isExistData(context, key)) {
				String result = NetUtil.requestGet(context, UrlConstructor
						.SignToGet(requestObj.getUrl(),
								requestObj.getUrlParams()));
				return obtainJsonObject(context, key, baseBean, result);
			}

			// Cached text goes through obtainJsonObject too, so it is stored again under the same
			// key before being decoded.
			String result = JsonFileCache.extractData(context, key);
			return obtainJsonObject(context, key, baseBean, result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (GetHttpClientException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Network and protocol failures are printed and reported only as null, the same value as a
		// non-JSON or blank reply.
		return null;
	}

	public static JsonBaseBean requestGet(Context context,
			RequestObject requestObj, JsonBaseBean baseBean, boolean isCache) {
		// On success the caller's bean is filled and marked SUCCEED. Any other outcome returns a
		// different, new bean, marked NOT_JSON for a blank or non-JSON body and CONNECT_FAULT for
		// an exception.
		JsonBaseBean retJsonBaseBean = baseBean;
		String key = UrlConstructor.obtainUrl(requestObj);
		try {
			if (!isCache) {
				String result = NetUtil.requestGet(context, UrlConstructor
						.SignToGet(requestObj.getUrl(),
								requestObj.getUrlParams()));
				int res = obtainJsonObject(context, key, retJsonBaseBean, result);
				if(res==1){
					retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
				}else{
					// A new bean is created so the caller's object is not marked NOT_JSON. It may
					// still hold data from an earlier fill.
					retJsonBaseBean=new JsonBaseBean();
					retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
				}
				return retJsonBaseBean;
			}

			if (!JsonFileCache.isExistData(context, key)) {
				String result = NetUtil.requestGet(context, UrlConstructor
						.SignToGet(requestObj.getUrl(),
								requestObj.getUrlParams()));
				int res = obtainJsonObject(context, key, retJsonBaseBean, result);
				if(res==1){
					retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
				}else{
					retJsonBaseBean=new JsonBaseBean();
					retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
				}
				return retJsonBaseBean;
			}

			// Cache hit: the stored text is decoded and rewritten without any network call. An
			// entry holding "" from an earlier non-JSON reply decodes to NOT_JSON here.
			String result = JsonFileCache.extractData(context, key);
			int res = obtainJsonObject(context, key, retJsonBaseBean, result);
			if(res==1){
				retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
			}else{
				retJsonBaseBean=new JsonBaseBean();
				retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			retJsonBaseBean=new JsonBaseBean();
			retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			Log.d(TAG,e.toString());
		} catch (GetHttpClientException e) {
			e.printStackTrace();
			retJsonBaseBean=new JsonBaseBean();
			retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			Log.d(TAG,e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			retJsonBaseBean=new JsonBaseBean();
			retJsonBaseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			Log.d(TAG,e.toString());
		}
		return  retJsonBaseBean;
	}

	/**
	 * Same blank and first-and-last-character test as the request methods, with no caching. For
	 * example, "hello" returns null and "{}" decodes to a default cls instance.
	 */
	public static <T> T analysisJson(String result, Class<T> cls) {
		// 检查返回结果内容
		if (StringUtils.isBlank(result)) {
			return null;
		}

		char sC = result.charAt(0);
		char lC = result.charAt(result.length() - 1);

		if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
			Gson gson = new Gson();
			return gson.fromJson(result, cls);
		}
		return null;
	}

	/**
	 * Returns 1 after filling jsonBaseBean in place when the text looks like JSON, otherwise 0
	 * with the bean untouched. It mirrors obtainJsonObject without the cache writes.
	 */
	public static int analysisJson(String result, JsonBaseBean jsonBaseBean) {
		// 检查返回结果内容
		int ret = 0;
		if (StringUtils.isBlank(result)) {
			return ret;
		}

		char sC = result.charAt(0);
		char lC = result.charAt(result.length() - 1);

		if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
			jsonBaseBean.analysisJson(result);
			ret = 1;
		}
		return ret;
	}

	public static <T> T requestGetForSSL(Context context, String url,
			Class<T> cls) {
		try {
			// A non-200 status gives a null result, which the isBlank check below turns into a
			// null return.
			String result = NetUtil.requestGetForSSL(context, url);
			// 检查返回结果内容
			if ((StringUtils.isBlank(result))) {
				return null;
			}

			char sC = result.charAt(0);
			char lC = result.charAt(result.length() - 1);

			// Text that fails the first and last character test falls through to the final return
			// null, as do the caught request exceptions.
			if ((sC == '{' || sC == '[') && (lC == '}' || lC == ']')) {
				Gson gson = new Gson();
				return gson.fromJson(result, cls);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (GetHttpClientException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized DefaultHttpClient getNewHttpClient(
			Context context) throws GetHttpClientException {
		// synchronized makes concurrent first callers create only one client. Later calls return
		// it unchanged, so the Wi-Fi check below is made once per process and later network
		// changes do not update the timeouts.
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET_UTF8);
			// Fixed browser-style user agent string sent with every request on this client.
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// Longest wait, in ms, for a free connection from the pool before the request fails.
			ConnManagerParams.setTimeout(params, 30000L);

			// Connect and read timeouts share one value: 10000 ms when Wi-Fi is connected or
			// connecting at creation time. For example, a first call on mobile data fixes 15000 ms
			// for the life of the client.
			int ConnectionTimeOut = 10000;

			if (!isWifiDataEnable(context)) {
				ConnectionTimeOut = 15000;
			}
			HttpConnectionParams.setConnectionTimeout(params,
					ConnectionTimeOut);
			HttpConnectionParams.setSoTimeout(params, ConnectionTimeOut);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			try {
				// The library's default HTTPS socket factory, registered on port 443 next to plain
				// http on port 80.
				SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

				schReg.register(new Scheme("https", factory, 443));

				// The thread-safe pooled manager lets requests from several threads share this one
				// client.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				customerHttpClient = new DefaultHttpClient(conMgr, params);
			} catch (Exception e) {
				// Any setup failure is wrapped in GetHttpClientException and the field stays null,
				// so the next call tries the whole setup again.
				throw new GetHttpClientException(e);
			}
		}
		return customerHttpClient;
	}

	/**
	 * Same lazy setup as getNewHttpClient, but in its own client, whose HTTPS uses
	 * SSLSocketFactoryEx built on a PKCS12 store read from the app assets.
	 */
	public static synchronized DefaultHttpClient getNewHttpClientForSSL(
			Context context) throws GetHttpClientException {
		if (sslHttpClient == null) {
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET_UTF8);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// Pool wait here is 8000 ms, shorter than the 30000 ms of the plain client; the
			// connect and read timeout rule below is the same.
			ConnManagerParams.setTimeout(params, 8000L);

			int ConnectionTimeOut = 10000;

			if (!isWifiDataEnable(context)) {
				ConnectionTimeOut = 15000;
			}

			HttpConnectionParams.setConnectionTimeout(params,
					ConnectionTimeOut);
			HttpConnectionParams.setSoTimeout(params, ConnectionTimeOut);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			try {
				// The asset stream is read once to load the PKCS12 store with the configured
				// password. A missing asset, wrong password or bad format throws and is wrapped
				// below, leaving sslHttpClient null for a retry on the next call.
				InputStream ins = context.getAssets().open(KEY_STORE_PATH_NAME);

				KeyStore trustKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
				trustKeyStore.load(ins, KEY_STORE_PASSWORD.toCharArray());

				// The factory is built from the loaded store and registered for https on port 443
				// of this client only; customerHttpClient keeps the default factory.
				SSLSocketFactory factory = new SSLSocketFactoryEx(trustKeyStore);

				schReg.register(new Scheme("https", factory, 443));

				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);
				sslHttpClient = new DefaultHttpClient(conMgr, params);
			} catch (Exception e) {
				throw new GetHttpClientException(e);
			}
		}
		return sslHttpClient;
	}

	/** check whether wifi is connected or connecting. */
	public static boolean isWifiDataEnable(Context context) {
		// Both client getters call this once, at creation, to choose between the 10000 and 15000
		// ms timeouts. The context must be non-null here, unlike in isMobileConnected.
		boolean isWifiDataEnable = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The TYPE_WIFI info is null on a device without Wi-Fi. Connecting counts
		// as enabled, not only connected.
		NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiDataEnable = wifi != null && wifi.isConnectedOrConnecting();

		return isWifiDataEnable;
	}

	/**
	 * 检测是否存在有效的网络连接
	 * 
	 * @return true有网络，false无网络
	 */
	public static boolean hasNetwork(Context context) {
		// Checks only the active network. No active network, as in airplane mode, gives false, and
		// an available but not yet connected network still gives true.
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取当前网络类型的信息实体
	 * 
	 * @return NetworkInfo,如获取失败，则返回null
	 */
	public static NetworkInfo getActiveNetWork(Context context) {
		// Returns null when there is no active network, so callers must check before use.
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conn.getActiveNetworkInfo();
	}

	/**
	 * 判断GPRS当前网络是否可用
	 * 
	 * @return true表示可用，false表示不可用
	 */
	public static boolean isMobileConnected(Context context) {
		// A null context returns false. The result reflects isAvailable, so a mobile network that
		// is available but not connected still counts as true.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 返回当前网络类型
	 * 
	 * @return 返回当前网络类型代号
	 */
	public static int getConnectedType(Context context) {
		// Returns the active network's ConnectivityManager type constant, such as TYPE_MOBILE (0)
		// or TYPE_WIFI (1). It returns -1 when the context is null, there is no active network, or
		// that network is unavailable.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
}
