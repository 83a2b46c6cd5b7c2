// Stand-in for ShareSDK, which no registry serves. There is no sharing service here: OnekeyShare
// hands the text to the system share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
