// Stand-in for TIM's record of one invitation (the served imsdk is native and needs Tencent's server).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMSignalingInfo {

    public static final int SIGNALING_ACTION_TYPE_INVITE = 1;
    public static final int SIGNALING_ACTION_TYPE_CANCEL_INVITE = 2;
    public static final int SIGNALING_ACTION_TYPE_ACCEPT_INVITE = 3;
    public static final int SIGNALING_ACTION_TYPE_REJECT_INVITE = 4;

    final String inviteID;
    final String inviter;
    final List<String> inviteeList;
    final String data;
    /** The latest action on it: SIGNALING_ACTION_TYPE_INVITE while unanswered. */
    int actionType = SIGNALING_ACTION_TYPE_INVITE;

    V2TIMSignalingInfo(String inviteID, String inviter, List<String> inviteeList, String data) {
        this.inviteID = inviteID;
        this.inviter = inviter;
        this.inviteeList = inviteeList;
        this.data = data;
    }

    public String getInviteID() {
        return inviteID;
    }

    public String getData() {
        return data;
    }

    public int getActionType() {
        return actionType;
    }
}
