// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the location plugin base. The place picker (AMapLocationActivity, started through RongExtension, which names the
// conversation here) returns "lat", "lng" and "poi"; a picked place is sent to the conversation as a LocationMessage.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public abstract class DefaultLocationPlugin implements IPluginModule {
    private RongExtension extension;

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    /** The conversation a picker started for this plugin belongs to. */
    public void setExtension(RongExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) return;
        LocationMessage content = LocationMessage.obtain(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                data.getStringExtra("poi"), null);
        RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), content),
                null, null, null);
    }
}
