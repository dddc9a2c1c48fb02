// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// shows the LocationMessage of the "location" extra as text (place name and coordinates); no map is rendered.
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.message.LocationMessage;

public class AMapPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        TextView text = new TextView(this);
        LocationMessage location = getIntent().getParcelableExtra("location");
        if (location != null) text.setText(location.getPoi() + "\n" + location.getLat() + ", " + location.getLng());
        root.addView(text);
        setContentView(root);
    }
}
