/*
 * Keeps the login session and free-form user values in one private preferences file. Data keys are
 * stored with a prefix so they never collide with the session key. Every write is committed at
 * once.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录会话和用户数据，存于SharedPreferences。The session is the key that login returns;
 * RequestObject.getParamsMap sends it with every request.
 */
public class SessionUtils {

	private static final String PREFS_NAME = "SessionUtils";
	private static final String KEY_SESSION = "session";
	/**
	 * With the prefix, storeData(context, "session", ...) is saved as "data_session" and cannot
	 * overwrite the login session.
	 */
	private static final String DATA_PREFIX = "data_";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void storeSession(Context context, String session) {
		// commit writes synchronously, so the next read in any component sees the new value.
		prefs(context).edit().putString(KEY_SESSION, session).commit();
	}

	/** 没有会话时返回"" */
	public static String extractSession(Context context) {
		return prefs(context).getString(KEY_SESSION, "");
	}

	/** 退出登录：只清除会话，保留用户名等数据 */
	public static void clearSession(Context context) {
		// The prefixed data keys are left untouched.
		prefs(context).edit().remove(KEY_SESSION).commit();
	}

	public static void storeData(Context context, String key, String value) {
		prefs(context).edit().putString(DATA_PREFIX + key, value).commit();
	}

	/** 没有数据时返回"" */
	public static String extractData(Context context, String key) {
		return prefs(context).getString(DATA_PREFIX + key, "");
	}
}
