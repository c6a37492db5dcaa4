// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: share requests are
// accepted and do nothing visible.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
