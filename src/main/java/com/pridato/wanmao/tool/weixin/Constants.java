/*
 * Groups three static strings for the weixin package: an app id, an API key and a merchant id.
 */
package com.pridato.wanmao.tool.weixin;

public class Constants {

    // appId
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String API_KEY = "YOUR_WEIXIN_API_KEY";

    public static final String MCH_ID = "YOUR_WEIXIN_MCH_ID";
}
