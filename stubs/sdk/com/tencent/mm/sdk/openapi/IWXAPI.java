/*
 * Stand-in for the old WeChat SDK's IWXAPI (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
