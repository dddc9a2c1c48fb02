// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the place picker. The map renderer and location service are not here: the screen (built in code) holds only the
// search button (id rc_search when the app's resources define it) and picks no place.
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AMapLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        ImageView search = new ImageView(this);
        search.setImageResource(android.R.drawable.ic_menu_search);
        int id = getResources().getIdentifier("rc_search", "id", getPackageName());
        if (id != 0) search.setId(id);
        root.addView(search);
        setContentView(root);
    }
}
