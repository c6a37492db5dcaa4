// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which no registry serves:
// share requests are accepted and do nothing visible.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public String transaction;

        public WXMediaMessage message;

        public int scene;
    }
}
