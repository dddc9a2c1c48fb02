// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// told the unread count over the conversation types it was added for.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
