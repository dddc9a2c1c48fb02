// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the place picker. No map is rendered: the screen (built in code) holds the search button (id rc_search when the
// app's resources define it), the device's position as text and a "发送" button. The position comes from the AMap
// network location (AMapNetworkLocationClient, asked off the main thread); "发送" returns it as the result
// (extras "lat", "lng" and "poi" = the city), which DefaultLocationPlugin sends.
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.netlocation.AMapNetworkLocationClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView search = new ImageView(this);
        search.setImageResource(android.R.drawable.ic_menu_search);
        int id = getResources().getIdentifier("rc_search", "id", getPackageName());
        if (id != 0) search.setId(id);
        TextView place = new TextView(this);
        place.setText("定位中…");
        Button send = new Button(this);
        send.setText("发送");
        send.setEnabled(false);
        root.addView(search);
        root.addView(place);
        root.addView(send);
        setContentView(root);

        AMapNetworkLocationClient client = new AMapNetworkLocationClient(getApplicationContext());
        client.setApiKey("rongcloud-location");
        new Thread(() -> {
            String answer = client.getNetworkLocation();
            runOnUiThread(() -> {
                try {
                    JSONObject json = new JSONObject(answer);
                    JSONObject location = json.getJSONObject("location");
                    String city = json.getJSONObject("revergeo").getString("city");
                    Intent result = new Intent().putExtra("lat", location.getDouble("ceny"))
                            .putExtra("lng", location.getDouble("cenx")).putExtra("poi", city);
                    place.setText(city + "\n" + location.getDouble("ceny") + ", " + location.getDouble("cenx"));
                    send.setEnabled(true);
                    send.setOnClickListener(v -> {
                        setResult(RESULT_OK, result);
                        finish();
                    });
                } catch (JSONException e) {
                    place.setText("定位失败");
                }
            });
        }).start();
    }
}
