/*
 * Stand-in for the QQ SDK's IUiListener (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
