// Stand-in for the WeChat SDK's IWXAPI, which no registry serves. WeixinPayTool only declares a
// field of this type and calls nothing on it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
