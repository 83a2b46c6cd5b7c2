/*
 * Holds only a log tag and a field for an IWXAPI handle from the imported SDK, and declares no
 * methods.
 */
package com.pridato.wanmao.tool;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeixinPayTool{
    private static final String TAG = "MicroMsg.SDKSample.PayActivity";

    private IWXAPI   api;

}
