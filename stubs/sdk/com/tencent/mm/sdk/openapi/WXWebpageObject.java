/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}
