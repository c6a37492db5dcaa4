// Stand-in for the Weibo share SDK, which no registry serves: share calls are accepted and do
// nothing visible.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    /**
     * Hands a share result carried by the intent to the handler; false when it carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
