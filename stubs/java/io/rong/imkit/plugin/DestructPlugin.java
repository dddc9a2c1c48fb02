// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the burn-after-reading plugin base (subclasses pick and send).
package io.rong.imkit.plugin;

import android.content.Intent;

public abstract class DestructPlugin implements IPluginModule {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
