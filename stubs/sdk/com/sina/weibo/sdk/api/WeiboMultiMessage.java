/*
 * Stand-in for the Weibo share SDK's WeiboMultiMessage (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public WebpageObject mediaObject;
}
