/*
 * Stand-in for the Weibo share SDK's TextObject (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
