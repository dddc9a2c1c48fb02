// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the vendor push channels.
package io.rong.push;

public enum PushType {VIVO}
