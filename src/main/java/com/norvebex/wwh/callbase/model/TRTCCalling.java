/*
 * Contract for one-to-one audio and video calls: invite, accept, reject, hang up, and control
 * camera, mic and audio route during the call; events reach delegates added with addDelegate.
 */
package com.norvebex.wwh.callbase.model;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 一对一音视频通话：呼叫、接听、拒绝、挂断，以及通话中的摄像头、麦克风、扬声器
 */
public interface TRTCCalling {

    /**
     * call 的通话类型
     */
    int TYPE_AUDIO_CALL = 1;
    /**
     * In TRTCCallingImpl, any type other than TYPE_VIDEO_CALL enters the room with the audio-call
     * scene.
     */
    int TYPE_VIDEO_CALL = 2;

    void addDelegate(TRTCCallingDelegate delegate);

    void removeDelegate(TRTCCallingDelegate delegate);

    /**
     * 呼叫 userId，roomId 为空时由双方的 userId 得出房间
     */
    void call(String userId, int type, String roomId);

    /**
     * 接听收到的邀请
     */
    void accept();

    /**
     * 拒绝收到的邀请
     */
    void reject();

    /**
     * 挂断：对方未接听时为取消呼叫
     */
    void hangup();

    void openCamera(boolean isFrontCamera, TXCloudVideoView txCloudVideoView);

    void closeCamera();

    void switchCamera(boolean isFrontCamera);

    void setMicMute(boolean isMute);

    void setHandsFree(boolean isHandsFree);

    void startRemoteView(String userId, TXCloudVideoView txCloudVideoView);

    void stopRemoteView(String userId);
}
