// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the picture plugin base (the SDK's own picker is not here; subclasses pick and send).
package io.rong.imkit.plugin;

import android.content.Intent;

public abstract class ImagePlugin implements IPluginModule {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
