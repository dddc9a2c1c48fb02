// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the push client's conversation types.
package io.rong.push;

public class RongPushClient {
    public enum ConversationType {PRIVATE, SYSTEM}
}
