// Stand-in for the TRTC real-time audio/video engine (not loadable: the real engine is native,
// and it drives camera, microphone, renderer and a media service that can't be had here).
// It keeps room and user state in-process and reports the engine events a call wrapper listens
// to, on the main thread; no media flows and nothing is rendered.
//
// Test entries (no remote peer exists here, so a test plays it):
//     TRTCCloud.remoteUserEnter(roomId, userId, videoAvailable, audioAvailable)
//     TRTCCloud.remoteUserLeave(roomId, userId)
// A remote user is kept in that room until it leaves. If the shared engine is in that room it
// gets onRemoteUserEnterRoom + onUserVideoAvailable/onUserAudioAvailable (for the streams that
// are available), or onUserVideoAvailable/onUserAudioAvailable(false) + onRemoteUserLeaveRoom.
// Users already in a room when the engine enters it are reported the same way after onEnterRoom.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TRTCCloud {

    /** onEnterRoom result when the params carry no room id or no user id. */
    public static final int ERR_ENTER_ROOM_PARAM = -1;

    private static TRTCCloud sInstance;

    /** roomId -> remote users (userId -> [video, audio]) put there by the test entries. */
    private static final Map<Integer, Map<String, boolean[]>> sRooms = new HashMap<>();

    private TRTCCloudListener mListener;
    private int mRoomId;
    private String mUserId;
    private TXCloudVideoView mLocalView;
    private boolean mFrontCamera = true;
    private boolean mLocalAudio;
    private boolean mLocalAudioMuted;
    private int mAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        synchronized (TRTCCloud.class) {
            mListener = listener;
        }
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        synchronized (TRTCCloud.class) {
            if (params == null || params.roomId <= 0 || TextUtils.isEmpty(params.userId)) {
                post(new Event() {
                    @Override
                    void send(TRTCCloudListener l) {
                        l.onEnterRoom(ERR_ENTER_ROOM_PARAM);
                    }
                });
                return;
            }
            if (mRoomId != 0) {
                exitRoom();
            }
            final long start = SystemClock.elapsedRealtime();
            mRoomId = params.roomId;
            mUserId = params.userId;
            post(new Event() {
                @Override
                void send(TRTCCloudListener l) {
                    l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            });
            Map<String, boolean[]> room = sRooms.get(mRoomId);
            if (room != null) {
                for (Map.Entry<String, boolean[]> user : room.entrySet()) {
                    if (!user.getKey().equals(mUserId)) {
                        postEnter(user.getKey(), user.getValue()[0], user.getValue()[1]);
                    }
                }
            }
        }
    }

    public void exitRoom() {
        synchronized (TRTCCloud.class) {
            if (mRoomId == 0) {
                return;
            }
            mRoomId = 0;
            mUserId = null;
            mRemoteViews.clear();
            post(new Event() {
                @Override
                void send(TRTCCloudListener l) {
                    l.onExitRoom(0);
                }
            });
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        synchronized (TRTCCloud.class) {
            mFrontCamera = frontCamera;
            mLocalView = view;
        }
    }

    public void stopLocalPreview() {
        synchronized (TRTCCloud.class) {
            mLocalView = null;
        }
    }

    public void switchCamera() {
        synchronized (TRTCCloud.class) {
            mFrontCamera = !mFrontCamera;
        }
    }

    /** Binds a view to a remote user of the current room; ignored for a user not in the room. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        synchronized (TRTCCloud.class) {
            Map<String, boolean[]> room = sRooms.get(mRoomId);
            if (mRoomId != 0 && room != null && room.containsKey(userId)) {
                mRemoteViews.put(userId, view);
            }
        }
    }

    public void stopRemoteView(String userId) {
        synchronized (TRTCCloud.class) {
            mRemoteViews.remove(userId);
        }
    }

    public void startLocalAudio() {
        synchronized (TRTCCloud.class) {
            mLocalAudio = true;
        }
    }

    public void stopLocalAudio() {
        synchronized (TRTCCloud.class) {
            mLocalAudio = false;
        }
    }

    public void muteLocalAudio(boolean mute) {
        synchronized (TRTCCloud.class) {
            mLocalAudioMuted = mute;
        }
    }

    public void setAudioRoute(int route) {
        synchronized (TRTCCloud.class) {
            mAudioRoute = route;
        }
    }

    /** Test entry: a remote user enters (or updates its streams in) a room. */
    public static void remoteUserEnter(int roomId, String userId, boolean videoAvailable, boolean audioAvailable) {
        synchronized (TRTCCloud.class) {
            Map<String, boolean[]> room = sRooms.get(roomId);
            if (room == null) {
                room = new LinkedHashMap<>();
                sRooms.put(roomId, room);
            }
            boolean[] old = room.put(userId, new boolean[]{videoAvailable, audioAvailable});
            TRTCCloud engine = sInstance;
            if (engine == null || engine.mRoomId != roomId || userId.equals(engine.mUserId)) {
                return;
            }
            if (old == null) {
                engine.postEnter(userId, videoAvailable, audioAvailable);
            } else {
                engine.postAvailability(userId, old[0] != videoAvailable, videoAvailable,
                        old[1] != audioAvailable, audioAvailable);
            }
        }
    }

    /** Test entry: a remote user leaves a room. */
    public static void remoteUserLeave(int roomId, final String userId) {
        synchronized (TRTCCloud.class) {
            Map<String, boolean[]> room = sRooms.get(roomId);
            boolean[] old = room == null ? null : room.remove(userId);
            if (room != null && room.isEmpty()) {
                sRooms.remove(roomId);
            }
            TRTCCloud engine = sInstance;
            if (old == null || engine == null || engine.mRoomId != roomId || userId.equals(engine.mUserId)) {
                return;
            }
            engine.mRemoteViews.remove(userId);
            engine.postAvailability(userId, old[0], false, old[1], false);
            engine.post(new Event() {
                @Override
                void send(TRTCCloudListener l) {
                    l.onRemoteUserLeaveRoom(userId, 0);
                }
            });
        }
    }

    private void postEnter(final String userId, boolean video, boolean audio) {
        post(new Event() {
            @Override
            void send(TRTCCloudListener l) {
                l.onRemoteUserEnterRoom(userId);
            }
        });
        postAvailability(userId, video, true, audio, true);
    }

    private void postAvailability(final String userId, boolean videoChanged, final boolean video,
                                  boolean audioChanged, final boolean audio) {
        if (videoChanged) {
            post(new Event() {
                @Override
                void send(TRTCCloudListener l) {
                    l.onUserVideoAvailable(userId, video);
                }
            });
        }
        if (audioChanged) {
            post(new Event() {
                @Override
                void send(TRTCCloudListener l) {
                    l.onUserAudioAvailable(userId, audio);
                }
            });
        }
    }

    private void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l;
                synchronized (TRTCCloud.class) {
                    l = mListener;
                }
                if (l != null) {
                    event.send(l);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void send(TRTCCloudListener l);
    }
}
