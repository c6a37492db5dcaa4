/*
 * Stand-in for the Weibo share SDK's IWeiboHandler (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
