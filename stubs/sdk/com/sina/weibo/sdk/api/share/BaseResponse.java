/*
 * Stand-in for the Weibo share SDK's BaseResponse (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
