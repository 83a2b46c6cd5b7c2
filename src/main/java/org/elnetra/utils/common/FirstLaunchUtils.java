/*
 * Records and checks, in the private SharedPreferences file firstLaunch, whether firstLaunch has
 * been called before. firstLaunch stores a marker string, and isLaunched reports whether that
 * marker exists.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Describe: 首次启动判断、记录
 */
public class FirstLaunchUtils {
    private static final String SHARED_PREFERENCES_NAME = "firstLaunch";
    private static final String LAUNCH_NAME_ID = "firstLaunchID";

    public static boolean isLaunched(Context context) {
        SharedPreferences mSp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only the presence of the value matters, since it is never compared.
        String firstLaunch = mSp.getString(LAUNCH_NAME_ID, null);
        if (firstLaunch == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void firstLaunch(Context context) {
        SharedPreferences mSp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(LAUNCH_NAME_ID, "go");
        editor.commit();
    }
}
