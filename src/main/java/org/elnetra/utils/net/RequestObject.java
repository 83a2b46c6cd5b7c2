package org.elnetra.utils.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;

/**
 * 一次请求：地址和参数。The map passed in is kept as is (not copied), so what UrlConstructor
 * writes into it reaches the caller's map too.
 */
public class RequestObject {

	/** 会话参数名，值是登录返回的datas.key */
	private static final String PARAM_SESSION_KEY = "key";

	private Context mContext;
	private String mUrl;
	private Map<String, String> mParams;
	/** 同名可重复的附加参数 {name, value} */
	private List<String[]> mExtraParams = new ArrayList<String[]>();
	/** 0 = the client's own timeouts */
	private int mTimeout = 0;
	/** The session rides on the key parameter, so requests neither send nor keep CookieUtil cookies. */
	private boolean isWithCookie = false;
	private boolean isUpdateCookie = false;
	/** true: NetUtil's Type/Class posts decode the body with Gson */
	private boolean isJson = true;
	private String mCallbackParam;

	public RequestObject(Context context, String url, Map<String, String> params) {
		mContext = context;
		mUrl = url;
		mParams = params;
	}

	/**
	 * 每个请求的参数都从这里开始：登录后带上会话参数key
	 */
	public static Map<String, String> getParamsMap(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		String session = SessionUtils.extractSession(context);
		if (!StringUtil.isEmpty(session)) {
			params.put(PARAM_SESSION_KEY, session);
		}
		return params;
	}

	public Context getContext() {
		return mContext;
	}

	public String getUrl() {
		return mUrl;
	}

	/** POST的表单参数 */
	public Map<String, String> getSimpleParams() {
		return mParams;
	}

	/** GET的查询参数，与表单参数是同一个Map */
	public Map<String, String> getUrlParams() {
		return mParams;
	}

	public List<String[]> getExtraParams() {
		return mExtraParams;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public boolean isWithCookie() {
		return isWithCookie;
	}

	public boolean isUpdateCookie() {
		return isUpdateCookie;
	}

	public boolean isJson() {
		return isJson;
	}

	public String getCallbackParam() {
		return mCallbackParam;
	}

	public void setCallbackParam(String callbackParam) {
		mCallbackParam = callbackParam;
	}
}
