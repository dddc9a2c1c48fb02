// Stand-in for the TRTC engine's event listener (the real engine is native; it cannot load on the
// JVM). Every event is empty by default; a wrapper overrides the ones it forwards.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** result > 0: room entered, elapsed milliseconds; result < 0: enterRoom failed (error code). */
    public void onEnterRoom(long result) {
    }

    /** reason 0: left through exitRoom. */
    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    /** reason 0: the remote user left by itself. */
    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }
}
