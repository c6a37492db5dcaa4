// Stand-in for the Weibo share SDK, which no registry serves: share calls are accepted and do
// nothing visible.
package com.sina.weibo.sdk.api.share;

/**
 * errCode: 0 sent, 1 cancelled, 2 failed.
 */
public class BaseResponse {
    public int errCode;

    public String errMsg;

    @Override
    public String toString() {
        return "errCode=" + errCode + ", errMsg=" + errMsg;
    }
}
