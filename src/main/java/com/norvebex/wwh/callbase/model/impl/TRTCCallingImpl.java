/*
 * Runs one-to-one calls with a TRTC room for media and IM signaling for invitations, whose JSON
 * data carries the call type and room number. One shared instance holds the call state: the room,
 * the pending invitee and outgoing invitation, the remote users in the room, and an offered
 * invitation awaiting an answer. call enters the room and then invites; the invitee entering
 * counts as answering, while a rejection or the timeout ends a call with nobody else in the room.
 * Ending paths reset through exitRoom.
 */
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
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一对一通话，音视频走 TRTC 房间，呼叫走 TIM 信令（邀请的 data 带通话类型和房间号）。
 * 呼叫即以 ProfileManager 登录的身份进入房间并邀请对方，对方进房即为接听，对方拒绝或超时没人进房则结束；
 * 对方离开房间即为挂断。收到的邀请交给 onInvited，接听即进入邀请的房间；通话中收到的邀请回“忙”。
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
    /**
     * 邀请 data 的字段
     */
    private static final String KEY_CALL_TYPE = "call_type";
    /**
     * The call_type and room_id keys are both read back as ints in onReceiveNewInvitation; data
     * missing either is not treated as a call.
     */
    private static final String KEY_ROOM_ID = "room_id";
    /**
     * Rejecting during a call sends {"line_busy":true}; the caller only searches the reject data
     * for this text.
     */
    private static final String KEY_LINE_BUSY = "line_busy";

    private static TRTCCallingImpl sInstance;

    private final TRTCCloud mTRTCCloud;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a delegate may add or remove delegates while a loop here is notifying,
     * without a ConcurrentModificationException.
     */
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
    /**
     * 发出的、对方还没应答的邀请
     */
    private String mCallId;
    /**
     * 收到的、还没接听的邀请，及它的通话类型和房间
     */
    private String mInviteId;
    /**
     * Saved with mInviteId when an invitation is offered and read by accept to join the inviter's
     * room; never cleared, only overwritten by the next offer.
     */
    private int mInviteType;
    private int mInviteRoomId;

    /**
     * Runs TIME_OUT after call if the invitee has not entered: it withdraws the invitation and
     * reports onNoResp, and only when no one is in the room leaves and reports onCallingTimeout.
     * The invitee entering or exitRoom removes it first.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // mInvitee is null once the invitee entered, rejected or the call was reset, so a late
            // run does nothing.
            if (mInvitee == null) {
                return;
            }
            String invitee = mInvitee;
            cancelCall();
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
            // Only a negative result is handled; it becomes the error code after the room is left.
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
            // Ignored when not in a call or when the user is already tracked, so onUserEnter fires
            // once per remote user.
            if (mRoomId == 0 || mRemoteUsers.contains(userId)) {
                return;
            }
            // 被呼叫的人进房即为接听
            if (userId.equals(mInvitee)) {
                // Clearing mInvitee and the timer marks the call as answered; mCallId stays set
                // until the next cancelCall.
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

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            int type;
            int roomId;
            try {
                // Data that is not JSON, or lacks an integer call_type or room_id, is logged and
                // dropped, so other signaling traffic is left alone.
                JSONObject json = new JSONObject(data);
                type = json.getInt(KEY_CALL_TYPE);
                roomId = json.getInt(KEY_ROOM_ID);
            } catch (JSONException e) {
                Log.e(TAG, "not a call invitation: " + data);
                return;
            }
            // Busy while in a room or holding an unanswered invitation: if A calls B while B talks
            // to C, B rejects with the busy marker and A's delegates get onLineBusy(B).
            if (mRoomId != 0 || mInviteId != null) {
                signaling().reject(inviteID, "{\"" + KEY_LINE_BUSY + "\":true}", null);
                return;
            }
            mInviteId = inviteID;
            mInviteType = type;
            mInviteRoomId = roomId;
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onInvited(inviter, inviteeList, false, type, roomId);
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            if (!inviteID.equals(mCallId)) {
                return;
            }
            mCallId = null;
            mInvitee = null;
            for (TRTCCallingDelegate delegate : mDelegates) {
                if (data != null && data.contains(KEY_LINE_BUSY)) {
                    delegate.onLineBusy(invitee);
                } else {
                    delegate.onReject(invitee);
                }
            }
            // If someone is already in the room the call goes on; otherwise the room is left and
            // the call ends.
            if (mRemoteUsers.isEmpty()) {
                exitRoom();
                for (TRTCCallingDelegate delegate : mDelegates) {
                    delegate.onCallEnd();
                }
            }
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            if (!inviteID.equals(mInviteId)) {
                return;
            }
            mInviteId = null;
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onCallingCancel();
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            if (!inviteID.equals(mInviteId)) {
                return;
            }
            mInviteId = null;
            for (TRTCCallingDelegate delegate : mDelegates) {
                delegate.onCallingTimeout();
            }
        }
    };

    private TRTCCallingImpl(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(mTRTCCloudListener);
        signaling().addSignalingListener(mSignalingListener);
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
        // The caller's identity comes from ProfileManager; without a userId the error is posted to
        // the main thread and no state changes.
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
        // Resets any earlier call first, which also withdraws its invitation and stops its timer.
        exitRoom();
        // Both sides must reach the same room: roomId "12345" enters 12345, and an empty roomId
        // between users a and b hashes "a_b" on either side.
        enterRoom(roomIdOf(roomId, selfId, userId), type);
        // Must be set for onRemoteUserEnterRoom to take the invitee's arrival as the answer and
        // stop the timer.
        mInvitee = userId;
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_CALL_TYPE, type).put(KEY_ROOM_ID, mRoomId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The invitation's timeout is TIME_OUT in seconds (30), the same span as the local timer;
        // a failed send leaves the room and reports the error.
        mCallId = signaling().invite(userId, data.toString(), false, null, (int) (TIME_OUT / 1000), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                exitRoom();
                for (TRTCCallingDelegate delegate : mDelegates) {
                    delegate.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
            }
        });
        // The local timer; the invitee entering or exitRoom removes it, and a rejection clears
        // mInvitee so a late run does nothing.
        mMainHandler.postDelayed(mTimeoutRunnable, TIME_OUT);
    }

    @Override
    public void accept() {
        if (mInviteId == null) {
            return;
        }
        // The inviter's room is entered with the saved type and room; mInvitee stays null, so the
        // call ends once the inviter leaves.
        signaling().accept(mInviteId, "", null);
        mInviteId = null;
        exitRoom();
        enterRoom(mInviteRoomId, mInviteType);
    }

    @Override
    public void reject() {
        if (mInviteId == null) {
            return;
        }
        signaling().reject(mInviteId, "", null);
        mInviteId = null;
    }

    @Override
    public void hangup() {
        // 还没接听的邀请即为拒绝；对方未进房时即为取消呼叫（见 exitRoom）
        reject();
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

    private static V2TIMSignalingManager signaling() {
        return V2TIMManager.getSignalingManager();
    }

    /**
     * 以 ProfileManager 的身份进入房间，开麦
     */
    private void enterRoom(int roomId, int type) {
        // mRoomId is set before the engine call, so this side counts as in a call at once; TRTC
        // uses the ProfileManager identity.
        mRoomId = roomId;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID,
                ProfileManager.getInstance().getUserId(), ProfileManager.getInstance().getUserSig(), mRoomId);
        mTRTCCloud.enterRoom(params, type == TYPE_VIDEO_CALL
                ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        mTRTCCloud.startLocalAudio();
    }

    /**
     * 撤回对方还没应答的邀请；已接听的邀请撤回不了
     */
    private void cancelCall() {
        // Clearing mCallId even when nothing was sent makes repeated calls harmless, and a later
        // rejection of the withdrawn id is ignored.
        if (mCallId != null) {
            signaling().cancel(mCallId, "", null);
        }
        mCallId = null;
    }

    /**
     * 离开房间并清掉这次通话的状态
     */
    private void exitRoom() {
        cancelCall();
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mInvitee = null;
        mRemoteUsers.clear();
        // Engine calls only happen when in a room, so the extra exitRoom in call and accept leaves
        // an idle engine alone.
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
        // At most 9 digits always fits an int, e.g. "123456789" gives 123456789; "0" fails the > 0
        // test and is hashed instead.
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
        // The mask drops the sign bit and 0 becomes 1, because mRoomId 0 means not in a call.
        int id = key.hashCode() & 0x7fffffff;
        return id == 0 ? 1 : id;
    }
}
