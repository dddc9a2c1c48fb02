// Stand-in for TIM's signalling (the served imsdk is native and needs Tencent's server): one-to-one invitations
// carrying the inviter's data, answered once by accept or reject, or withdrawn by cancel while unanswered.
//
// The server's part is in-process: a hub of invitations by id, in which each user id is one phone. This process's
// phone is the user TIMManager logged in; its listeners hear, on the main thread, the signals sent to that user: an
// invitation to it, the answers to its own invitations, the cancel of an invitation to it. A test plays another phone
// through the static entries, which signal as the given user, as the server would relay them:
//     inviteAs(inviter, invitee, data) -> inviteID
//     acceptAs(invitee, inviteID, data), rejectAs(invitee, inviteID, data), cancelAs(inviter, inviteID, data)
//     invitationTo(invitee): the newest invitation to that user (its id, data and latest action), or null
// A signal on an invitation that is already answered or cancelled, or by a user who is not party to it, fails
// (ERR_INVITATION_NOT_FOUND), as does any signal of this phone before a login (ERR_SDK_NOT_LOGGED_IN).
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMSignalingManager {

    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVITATION_NOT_FOUND = 8010;

    private static final V2TIMSignalingManager INSTANCE = new V2TIMSignalingManager();

    private static final Map<String, V2TIMSignalingInfo> sInvitations = new LinkedHashMap<>();

    private final List<V2TIMSignalingListener> mListeners = new CopyOnWriteArrayList<>();

    static V2TIMSignalingManager getInstance() {
        return INSTANCE;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        mListeners.add(listener);
    }

    /** Invites one user; returns the invitation's id, or null before a login. */
    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                         int timeout, V2TIMCallback callback) {
        String self = TIMManager.getInstance().getLoginUser();
        String inviteID = self == null ? null : inviteAs(self, invitee, data);
        reply(callback, self == null ? ERR_SDK_NOT_LOGGED_IN : 0);
        return inviteID;
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_ACCEPT_INVITE, inviteID, data, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_REJECT_INVITE, inviteID, data, callback);
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        answer(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_CANCEL_INVITE, inviteID, data, callback);
    }

    public static synchronized String inviteAs(final String inviter, String invitee, final String data) {
        final String inviteID = UUID.randomUUID().toString();
        final List<String> invitees = Collections.singletonList(invitee);
        sInvitations.put(inviteID, new V2TIMSignalingInfo(inviteID, inviter, invitees, data));
        if (invitee.equals(TIMManager.getInstance().getLoginUser())) {
            INSTANCE.post(new Signal() {
                @Override
                void send(V2TIMSignalingListener l) {
                    l.onReceiveNewInvitation(inviteID, inviter, "", invitees, data);
                }
            });
        }
        return inviteID;
    }

    /** These return whether the invitation was still open to that user. */
    public static boolean acceptAs(String invitee, String inviteID, String data) {
        return signal(invitee, inviteID, V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_ACCEPT_INVITE, data);
    }

    public static boolean rejectAs(String invitee, String inviteID, String data) {
        return signal(invitee, inviteID, V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_REJECT_INVITE, data);
    }

    public static boolean cancelAs(String inviter, String inviteID, String data) {
        return signal(inviter, inviteID, V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_CANCEL_INVITE, data);
    }

    public static synchronized V2TIMSignalingInfo invitationTo(String invitee) {
        V2TIMSignalingInfo newest = null;
        for (V2TIMSignalingInfo info : sInvitations.values()) {
            if (info.inviteeList.contains(invitee)) {
                newest = info;
            }
        }
        return newest;
    }

    private static synchronized boolean signal(final String user, final String inviteID, final int action, final String data) {
        final V2TIMSignalingInfo info = sInvitations.get(inviteID);
        boolean cancel = action == V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_CANCEL_INVITE;
        if (info == null || info.actionType != V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE
                || !(cancel ? info.inviter.equals(user) : info.inviteeList.contains(user))) {
            return false;
        }
        info.actionType = action;
        // 信令只送到本机登录的用户：撤回给被邀请人，应答给邀请人
        String self = TIMManager.getInstance().getLoginUser();
        if (cancel ? info.inviteeList.contains(self) : info.inviter.equals(self)) {
            INSTANCE.post(new Signal() {
                @Override
                void send(V2TIMSignalingListener l) {
                    if (action == V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_ACCEPT_INVITE) {
                        l.onInviteeAccepted(inviteID, user, data);
                    } else if (action == V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_REJECT_INVITE) {
                        l.onInviteeRejected(inviteID, user, data);
                    } else {
                        l.onInvitationCancelled(inviteID, user, data);
                    }
                }
            });
        }
        return true;
    }

    private void answer(int action, String inviteID, String data, V2TIMCallback callback) {
        String self = TIMManager.getInstance().getLoginUser();
        reply(callback, self == null ? ERR_SDK_NOT_LOGGED_IN
                : signal(self, inviteID, action, data) ? 0 : ERR_INVITATION_NOT_FOUND);
    }

    /** Calls back on the main thread: code 0 is a success. */
    private static void reply(final V2TIMCallback callback, final int code) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, code == ERR_SDK_NOT_LOGGED_IN ? "not logged in" : "no such open invitation");
                }
            }
        });
    }

    private void post(final Signal signal) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSignalingListener l : mListeners) {
                    signal.send(l);
                }
            }
        });
    }

    private abstract static class Signal {
        abstract void send(V2TIMSignalingListener l);
    }
}
