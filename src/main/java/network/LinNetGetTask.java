/*
 * Creates a Volley request queue for the given context without keeping it.
 */
package network;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 *  网络访问
 */
public class LinNetGetTask {

    public static void tast(Context act){
        // 创建请求队列
        Volley.newRequestQueue(act);
    }


}
