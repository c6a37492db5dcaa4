// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves:
// share requests are accepted and do nothing visible.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
