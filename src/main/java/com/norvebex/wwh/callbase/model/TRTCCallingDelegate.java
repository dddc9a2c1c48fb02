/*
 * Callbacks a TRTCCalling raises: incoming invitations, remote users entering, leaving, rejecting,
 * busy or silent, cancellation, timeout, call end and media availability.
 */
package com.norvebex.wwh.callbase.model;

import java.util.List;
import java.util.Map;

/**
 * 通话事件，都在主线程回调
 */
public interface TRTCCallingDelegate {

    /**
     * TRTCCallingImpl passes an IM error code here, a negative enter-room result, or ERR_NOT_LOGIN
     * (-2) when no userId is set.
     */
    void onError(int code, String msg);

    /**
     * 收到 sponsor 的邀请，rid 为房间号
     */
    void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType, int rid);

    void onGroupCallInviteeListUpdate(List<String> userIdList);

    void onUserEnter(String userId);

    void onUserLeave(String userId);

    void onReject(String userId);

    void onNoResp(String userId);

    void onLineBusy(String userId);

    void onCallingCancel();

    void onCallingTimeout();

    void onCallEnd();

    void onUserVideoAvailable(String userId, boolean isVideoAvailable);

    void onUserVoiceVolume(Map<String, Integer> volumeMap);

    void onUserAudioAvailable(String userId, boolean isVideoAvailable);
}
