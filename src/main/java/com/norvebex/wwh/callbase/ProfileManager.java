/*
 * Holds the identity used for calls: login stores the userId and UserSig, then signs in to IM with
 * them and reports the outcome through ActionCallback. The stored pair stays set even when the IM
 * login fails, so getUserId and getUserSig return whatever login was last given.
 */
package com.norvebex.wwh.callbase;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

/**
 * 通话用的身份：userId 和 UserSig（昵称不用）。通话房间用这个身份进入；IM 登录的结果经 ActionCallback 返回。
 */
public class ProfileManager {
    private static ProfileManager sInstance;

    private String mUserId;
    private String mUserSig;

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    /**
     * userName is not used. The fields are set before the IM login starts, so code reading them
     * while login is in flight already sees the new identity.
     */
    public void login(String userId, String userName, String userSig, final ActionCallback callback) {
        mUserId = userId;
        mUserSig = userSig;
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserSig() {
        return mUserSig;
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }
}
