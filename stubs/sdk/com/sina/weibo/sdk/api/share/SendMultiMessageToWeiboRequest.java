// Stand-in for the Weibo share SDK, which no registry serves: share calls are accepted and do
// nothing visible.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;

    public WeiboMultiMessage multiMessage;
}
