package org.elnetra.utils.cache;

import android.content.Context;

import org.elnetra.utils.database.AYDataBase;

public class JsonDB {
    public static final String JSONDB = "jsonDB";

    /**
     * 判断是否有缓存
     * @param url 缓存的key 一般是url
     * @param context 上下文
     * @return true 有缓存
     */
    public static boolean isCache(String url,Context context){
        // The url is the primary key of JsonTable in the "jsonDB" database.
        AYDataBase dataBase=AYDataBase.create(context,JSONDB);
        JsonTable jsonTable=dataBase.findById(url,JsonTable.class);
        // A cache entry counts as present only if a row with this exact key exists.
        return jsonTable!=null;
    }

    /**
     * 清除缓存
     * @param url 缓存的key 一般是url
     * @param context 上下文
     */
    public static void clearCache(String url,Context context){
        AYDataBase dataBase=AYDataBase.create(context,JSONDB);
        dataBase.deleteById(JsonTable.class,url);
    }
}
