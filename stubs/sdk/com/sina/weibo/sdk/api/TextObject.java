// Stand-in for the Weibo share SDK, which no registry serves: share calls are accepted and do
// nothing visible.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
