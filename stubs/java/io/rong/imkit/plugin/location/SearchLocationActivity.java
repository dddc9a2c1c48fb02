// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the place search. The place-search service is not here: the screen (built in code) is empty and finds nothing.
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public class SearchLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
    }
}
