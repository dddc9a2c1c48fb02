// Stand-in for TIM's signalling listener (the served imsdk is native and needs Tencent's server). Every event is
// empty by default; a listener overrides the ones it needs.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMSignalingListener {

    /** An invitation to the logged-in user. */
    public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
    }

    /** An invitee accepted the logged-in user's invitation. */
    public void onInviteeAccepted(String inviteID, String invitee, String data) {
    }

    /** An invitee rejected the logged-in user's invitation. */
    public void onInviteeRejected(String inviteID, String invitee, String data) {
    }

    /** The inviter withdrew an invitation to the logged-in user. */
    public void onInvitationCancelled(String inviteID, String inviter, String data) {
    }

    /** An invitation to the logged-in user ran out its timeout unanswered. This hub keeps no timeouts (an inviter
     *  cancels an unanswered call itself), so it never sends this. */
    public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
    }
}
