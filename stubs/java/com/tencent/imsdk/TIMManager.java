// Stand-in for the TIM IM SDK's manager (the served imsdk is native and needs Tencent's server): init and login only.
// The server's part is in-process: a non-empty user id with a non-empty UserSig logs in (the app signs its UserSig
// itself, so nothing here could check it), one user at a time; the callback comes on the main thread. The logged-in
// user is the phone that this process's signalling (v2.V2TIMSignalingManager) speaks for.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMManager {

    /** onError code of login without a user id or a UserSig. */
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private volatile String mLoginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void login(String identifier, String userSig, final TIMCallBack callback) {
        final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
        if (ok) {
            mLoginUser = identifier;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERR_INVALID_PARAMETERS, "userId or userSig is empty");
                }
            }
        });
    }

    /** The logged-in user id, or null. */
    public String getLoginUser() {
        return mLoginUser;
    }
}
