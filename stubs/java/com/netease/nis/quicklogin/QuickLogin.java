// Stand-in for the NetEase QuickLogin one-tap carrier sign-in client (not served; a sign-in
// service that can't be had here: there is no SIM or carrier gateway on the JVM).
//
// It never signs anyone in by itself. A carrier token is handed back only after a test's own call
//     QuickLogin.setTestToken(ydToken, mobileNumber, accessCode)
// (null ydToken clears it). While unset, prefetchMobileNumber reports onGetMobileNumberError and
// onePass reports onGetTokenError, the failure paths the app's listeners handle. Listeners are
// called on the main thread.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

public class QuickLogin {

    private static final String NO_TOKEN = "no carrier token available";

    private static QuickLogin sInstance;

    private static String sTestYdToken;
    private static String sTestMobileNumber;
    private static String sTestAccessCode;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mBusinessId;
    private UnifyUiConfig mUiConfig;
    private JSONObject mExtendData;

    private QuickLogin(Context context, String businessId) {
        mContext = context;
        mBusinessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (sInstance == null) {
            sInstance = new QuickLogin(context, businessId);
        }
        return sInstance;
    }

    /** Test entry: the token the next prefetch/onePass hands back; null ydToken clears it. */
    public static synchronized void setTestToken(String ydToken, String mobileNumber, String accessCode) {
        sTestYdToken = ydToken;
        sTestMobileNumber = ydToken == null ? null : mobileNumber;
        sTestAccessCode = ydToken == null ? null : accessCode;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        mUiConfig = config;
    }

    public JSONObject getExtendData() {
        return mExtendData;
    }

    public void setExtendData(JSONObject data) {
        mExtendData = data;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String ydToken;
        final String mobile;
        synchronized (QuickLogin.class) {
            ydToken = sTestYdToken;
            mobile = sTestMobileNumber;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ydToken == null) {
                    listener.onGetMobileNumberError("", NO_TOKEN);
                } else {
                    listener.onGetMobileNumberSuccess(ydToken, mobile == null ? "" : mobile);
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        final String ydToken;
        final String accessCode;
        synchronized (QuickLogin.class) {
            ydToken = sTestYdToken;
            accessCode = sTestAccessCode;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ydToken == null || accessCode == null) {
                    listener.onGetTokenError("", NO_TOKEN);
                } else {
                    listener.onGetTokenSuccess(ydToken, accessCode);
                }
            }
        });
    }

    /** No sign-in screen is ever shown by this stand-in, so there is nothing to close. */
    public void quitActivity() {
    }
}
