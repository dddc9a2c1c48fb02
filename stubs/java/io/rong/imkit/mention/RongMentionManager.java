// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// collects the @-mentions typed into the input box. The stand-in's input box has no @-mention picker, so a send
// carries no mention.
package io.rong.imkit.mention;

import io.rong.imlib.model.MentionedInfo;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /** The mentions of the text being sent, or null when there are none. */
    public MentionedInfo onSendButtonClick() {
        return null;
    }
}
