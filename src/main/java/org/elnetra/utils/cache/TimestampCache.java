/*
 * Keeps long timestamps by key in the private SharedPreferences file TimestampCache, where 0
 * stands for no timestamp. storeData writes a value, extractData reads it, clearData resets one
 * key to 0, and clearAll empties the file. isExistData treats any non-zero value as present. Every
 * method does nothing, or returns 0 or false, when context is null.
 */
package org.elnetra.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Describe: 时间戳记录的工具 主要用于记录时间戳
 *    可以查看距离上次访问的时间差 便于判断是否要重新从网络获取数据, 数据保存在SharedPreferences中
 */
public class TimestampCache {
    public static final String SHARED_PREFERENCES_NAME = "TimestampCache";

    /**
     *保存缓存时间戳
     * @param context
     * @param key
     * @param data 一般是 System.currentTimeMillis()
     */
    public static void storeData(Context context, String key, long data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, data);
            // commit blocks until the write finishes and returns whether it succeeded. That result
            // is ignored here.
            editor.commit();
        }
    }

    /**
     * 取出缓存的时间戳长整型
     * @param context 上下文
     * @param key 你设置时候写的key
     * @return 长整型 System.currentTimeMillis()
     */
    public static long extractData(Context context, String key) {
        long time = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Missing keys also read as 0.
            time = sp.getLong(key, 0);
        }
        return time;
    }

    /**
     * 清空指定缓存
     * @param context
     * @param key
     */
    public static void clearData(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The key is kept with value 0 rather than removed, and extractData and isExistData
            // treat both cases the same.
            editor.putLong(key, 0);
            editor.commit();
        }
    }

    /**
     * 清空所有数据
     * @param context
     */
    public static void clearAll(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            sp.edit().clear().commit();
        }
    }

    /**
     * 判断指定缓存是否存在
     * @param context
     * @param key
     * @return true 存在
     */
    public static boolean isExistData(Context context, String key) {
        if (context != null) {
            long data = extractData(context, key);
            // A stored 0 counts as absent, so storing 0 with storeData reads back as no cache.
            if (data != 0) {
                return true;
            } else {
             return false;
            }
        } else {
            return false;
        }
    }
}
