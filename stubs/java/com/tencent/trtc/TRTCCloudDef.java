// Stand-in for the TRTC engine's constants and parameter classes (the real engine is native and
// a device/renderer service; it cannot load on the JVM). Only what a call wrapper needs.
package com.tencent.trtc;

public class TRTCCloudDef {

    /** enterRoom scenes. */
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;

    /** setAudioRoute values. */
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    /** Parameters of enterRoom. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;

        public TRTCParams() {
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
        }
    }
}
