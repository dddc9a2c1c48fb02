/*
 * While started, this Service keeps one delegate on the shared TRTCCalling instance and turns each
 * incoming invitation into a callee screen. onInvited reads the signed-in user's id, name and
 * avatar from SP and passes the sponsor by id only. It opens AudioCallActivity for an audio call
 * and VideoCallActivity for any other type. Every other event is ignored here. start and stop come
 * in pairs: onCreate adds the delegate and onDestroy removes it.
 */
package com.norvebex.wwh.callbase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvebex.base.utils.SP;
import com.norvebex.wwh.audio.AudioCallActivity;
import com.norvebex.wwh.callbase.model.TRTCCalling;
import com.norvebex.wwh.callbase.model.TRTCCallingDelegate;
import com.norvebex.wwh.callbase.model.impl.TRTCCallingImpl;
import com.norvebex.wwh.video.VideoCallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面在前台期间运行：收到通话邀请时打开被叫界面（视频或语音）
 */
public class CallService extends Service {

    private TRTCCalling mTRTCCalling;

    public static void start(Context context) {
        // Starting an already running service does not create a second instance, so onCreate and
        // its addDelegate run only once.
        context.startService(new Intent(context, CallService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTRTCCalling = TRTCCallingImpl.sharedInstance(this);
        mTRTCCalling.addDelegate(mTRTCCallingDelegate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once removed, invitations no longer open call screens.
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    private final TRTCCallingDelegate mTRTCCallingDelegate = new TRTCCallingDelegate() {
        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType, int rid) {
            // The id is turned into a string so it can be compared with the entries of userIdList.
            String selfId = String.valueOf(SP.Companion.getUserId());
            String selfName = SP.Companion.get().getString(SP.USER_NAME);
            String selfAvatar = SP.Companion.get().getString(SP.USER_IMAGE);
            // Any callType other than TYPE_AUDIO_CALL is treated as video.
            if (callType == TRTCCalling.TYPE_AUDIO_CALL) {
                AudioCallActivity.UserInfo self = new AudioCallActivity.UserInfo();
                self.userId = selfId;
                self.userName = selfName;
                self.userAvatar = selfAvatar;
                AudioCallActivity.UserInfo sponsorInfo = new AudioCallActivity.UserInfo();
                // Only the sponsor's id is known here; AudioCallActivity loads the name and avatar
                // itself.
                sponsorInfo.userId = sponsor;
                AudioCallActivity.startBeingCall(CallService.this, self, sponsorInfo);
            } else {
                VideoCallActivity.UserInfo self = new VideoCallActivity.UserInfo();
                self.userId = selfId;
                self.userName = selfName;
                self.userAvatar = selfAvatar;
                VideoCallActivity.UserInfo sponsorInfo = new VideoCallActivity.UserInfo();
                sponsorInfo.userId = sponsor;
                // 被邀请的其他人（群呼时），不含自己
                List<VideoCallActivity.UserInfo> others = new ArrayList<>();
                for (String userId : userIdList) {
                    // Example: invitees [self, B, C] yield others [B, C]; a one-to-one call leaves
                    // the list empty.
                    if (!userId.equals(selfId)) {
                        VideoCallActivity.UserInfo info = new VideoCallActivity.UserInfo();
                        info.userId = userId;
                        others.add(info);
                    }
                }
                // The numeric rid is passed on as a string.
                VideoCallActivity.startBeingCall(CallService.this, self, sponsorInfo, others, String.valueOf(rid), false);
            }
        }

        @Override
        public void onGroupCallInviteeListUpdate(List<String> userIdList) {
        }

        @Override
        public void onUserEnter(String userId) {
        }

        @Override
        public void onUserLeave(String userId) {
        }

        @Override
        public void onReject(String userId) {
        }

        @Override
        public void onNoResp(String userId) {
        }

        @Override
        public void onLineBusy(String userId) {
        }

        @Override
        public void onCallingCancel() {
        }

        @Override
        public void onCallingTimeout() {
        }

        @Override
        public void onCallEnd() {
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        }

        @Override
        public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {
        }
    };
}
