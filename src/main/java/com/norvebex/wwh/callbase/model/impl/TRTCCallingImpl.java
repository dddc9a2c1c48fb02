package com.norvebex.wwh.callbase.model.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norvebex.wwh.callbase.GenerateTestUserSig;
import com.norvebex.wwh.callbase.ProfileManager;
import com.norvebex.wwh.callbase.model.TRTCCalling;
import com.norvebex.wwh.callbase.model.TRTCCallingDelegate;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一对一通话，音视频走 TRTC 房间。
 * 呼叫信令没有服务器，只在本进程内：呼叫即以 ProfileManager 登录的身份进入房间等对方，
 * 对方进房即为接听，对方离开房间即为挂断，超时没人进房为无应答。
 * 本进程里没有别的用户会发来邀请，所以 accept/reject 没有可接听的邀请。
 * 所有回调都在主线程。
 */
public class TRTCCallingImpl implements TRTCCalling {
    private static final String TAG = "TRTCCallingImpl";
    /**
     * 呼叫后等对方进房的时长
     */
    private static final long TIME_OUT = 30 * 1000;
    /**
     * 没有登录身份时 onError 的错误码
     */
    private static final int ERR_NOT_LOGIN = -2;

    private static TRTCCallingImpl sInstance;

    private final TRTCCloud mTRTCCloud;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<TRTCCallingDelegate> mDelegates = new CopyOnWriteArrayList<>();

    /**
     * 当前所在的房间，0 为不在通话中
     */
    private int mRoomId;
    /**
     * 已呼叫、还没进房的对方
     */
    private String mInvitee;
    /**
     * 房间里的对方
     */
    private final List<String> mRemoteUsers = new ArrayList<>();

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInvitee == null) {
                return;
            }
            String invitee = mInvitee;
            mInvitee = null;
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onNoResp(invitee);
            }
            if (mRemoteUsers.isEmpty()) {
                exitRoom();
                for (TRTCCallingDelegate delegate : mDelegates) {
                    delegate.onCallingTimeout();
                }
            }
        }
    };

    private final TRTCCloudListener mTRTCCloudListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            if (result < 0) {
                Log.e(TAG, "enter room failed: " + result);
                exitRoom();
                for (TRTCCallingDelegate delegate : mDelegates) {
                    delegate.onError((int) result, "进入通话房间失败");
                }
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (mRoomId == 0 || mRemoteUsers.contains(userId)) {
                return;
            }
            // 被呼叫的人进房即为接听
            if (userId.equals(mInvitee)) {
                mInvitee = null;
                mMainHandler.removeCallbacks(mTimeoutRunnable);
            }
            mRemoteUsers.add(userId);
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onUserEnter(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (!mRemoteUsers.remove(userId)) {
                return;
            }
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onUserLeave(userId);
            }
            // 对方都走了，通话结束
            if (mRemoteUsers.isEmpty() && mInvitee == null) {
                exitRoom();
                for (TRTCCallingDelegate delegate : mDelegates) {
                    delegate.onCallEnd();
                }
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (!mRemoteUsers.contains(userId)) {
                return;
            }
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (!mRemoteUsers.contains(userId)) {
                return;
            }
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onUserAudioAvailable(userId, available);
            }
        }
    };

    private TRTCCallingImpl(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(mTRTCCloudListener);
    }

    /**
     * context 可以是还没 attach 的 Activity，这里不取它的 ApplicationContext
     */
    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCallingImpl(context);
        }
        return sInstance;
    }

    @Override
    public void addDelegate(TRTCCallingDelegate delegate) {
        if (delegate != null && !mDelegates.contains(delegate)) {
            mDelegates.add(delegate);
        }
    }

    @Override
    public void removeDelegate(TRTCCallingDelegate delegate) {
        mDelegates.remove(delegate);
    }

    @Override
    public void call(String userId, int type, String roomId) {
        final String selfId = ProfileManager.getInstance().getUserId();
        if (TextUtils.isEmpty(selfId)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TRTCCallingDelegate delegate : mDelegates) {
                        delegate.onError(ERR_NOT_LOGIN, "未登录");
                    }
                }
            });
            return;
        }
        exitRoom();
        mInvitee = userId;
        mRoomId = roomIdOf(roomId, selfId, userId);
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID,
                selfId, ProfileManager.getInstance().getUserSig(), mRoomId);
        mTRTCCloud.enterRoom(params, type == TYPE_VIDEO_CALL
                ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        mTRTCCloud.startLocalAudio();
        mMainHandler.postDelayed(mTimeoutRunnable, TIME_OUT);
    }

    @Override
    public void accept() {
        // 没有待接听的邀请（见类注释）
        Log.i(TAG, "accept: no invitation");
    }

    @Override
    public void reject() {
        // 没有待拒绝的邀请（见类注释）
        Log.i(TAG, "reject: no invitation");
    }

    @Override
    public void hangup() {
        // 对方未进房时即为取消呼叫
        exitRoom();
    }

    @Override
    public void openCamera(boolean isFrontCamera, TXCloudVideoView txCloudVideoView) {
        if (txCloudVideoView == null) {
            return;
        }
        mTRTCCloud.startLocalPreview(isFrontCamera, txCloudVideoView);
    }

    @Override
    public void closeCamera() {
        mTRTCCloud.stopLocalPreview();
    }

    /**
     * 引擎只能前后切换，参数不用
     */
    @Override
    public void switchCamera(boolean isFrontCamera) {
        mTRTCCloud.switchCamera();
    }

    @Override
    public void setMicMute(boolean isMute) {
        mTRTCCloud.muteLocalAudio(isMute);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        mTRTCCloud.setAudioRoute(isHandsFree
                ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView txCloudVideoView) {
        if (txCloudVideoView == null) {
            return;
        }
        mTRTCCloud.startRemoteView(userId, txCloudVideoView);
    }

    @Override
    public void stopRemoteView(String userId) {
        mTRTCCloud.stopRemoteView(userId);
    }

    /**
     * 离开房间并清掉这次通话的状态
     */
    private void exitRoom() {
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mInvitee = null;
        mRemoteUsers.clear();
        if (mRoomId != 0) {
            mRoomId = 0;
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.exitRoom();
        }
    }

    /**
     * 纯数字的房间号直接用；其它房间号取它的 hash；没有房间号时取双方 userId（按大小排好）的 hash，
     * 双方算出的房间相同。结果总大于 0。
     */
    private static int roomIdOf(String roomId, String selfId, String userId) {
        if (!TextUtils.isEmpty(roomId) && roomId.length() <= 9 && TextUtils.isDigitsOnly(roomId)
                && Integer.parseInt(roomId) > 0) {
            return Integer.parseInt(roomId);
        }
        String key;
        if (!TextUtils.isEmpty(roomId)) {
            key = roomId;
        } else if (selfId.compareTo(String.valueOf(userId)) < 0) {
            key = selfId + "_" + userId;
        } else {
            key = userId + "_" + selfId;
        }
        int id = key.hashCode() & 0x7fffffff;
        return id == 0 ? 1 : id;
    }
}
