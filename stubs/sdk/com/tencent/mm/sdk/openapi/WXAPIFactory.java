/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return req != null && req.message != null;
            }
        };
    }
}
