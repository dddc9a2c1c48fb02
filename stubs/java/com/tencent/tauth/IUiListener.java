// Stand-in for the QQ Connect result listener (not served; sign-in service).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
