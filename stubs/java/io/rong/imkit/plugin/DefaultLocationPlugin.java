// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the location plugin base. Picking a place needs the map, which is not here (AMapLocationActivity renders none and
// returns no place), so a result carries nothing to send.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;

public abstract class DefaultLocationPlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
