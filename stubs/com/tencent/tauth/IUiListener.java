// Stand-in for the QQ (Tencent) login SDK, which no registry serves here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
