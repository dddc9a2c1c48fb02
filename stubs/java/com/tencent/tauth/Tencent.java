// Stand-in for the QQ Connect sign-in client (not served; a sign-in service that can't be had
// here: there is no QQ app to authorise in).
//
// It never signs anyone in by itself. A QQ login result is handed back only after a test's own call
//     Tencent.setTestLogin(openId, accessToken, expiresIn)
// (null openId clears it); login() then reports onComplete with a JSONObject holding
// "openid", "access_token" and "expires_in", the fields the app reads. While unset, login() reports
// onError(UiError). Listeners are called on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static String sTestOpenId;
    private static String sTestAccessToken;
    private static String sTestExpiresIn;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Test entry: the QQ login result the next login() hands back; null openId clears it. */
    public static synchronized void setTestLogin(String openId, String accessToken, String expiresIn) {
        sTestOpenId = openId;
        sTestAccessToken = openId == null ? null : accessToken;
        sTestExpiresIn = openId == null ? null : expiresIn;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId;
        final String accessToken;
        final String expiresIn;
        synchronized (Tencent.class) {
            openId = sTestOpenId;
            accessToken = sTestAccessToken;
            expiresIn = sTestExpiresIn;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onError(new UiError(-1, "QQ login is not available", null));
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("openid", openId);
                    result.put("access_token", accessToken);
                    result.put("expires_in", expiresIn);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(result);
            }
        });
        return 0;
    }

    /**
     * No QQ screen is ever started by this stand-in (login() answers by itself), so no activity
     * result belongs to it: returns false and calls nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
