// Stand-in for the AMap network location client (not served; a location service that can't be
// had here: there is no cell/Wi-Fi scan nor the location server).
//
// The position comes only from the run or test: the system property
//     amap.stub.location = "longitude,latitude,city"      e.g. "116.39,39.90,Beijing"
// getNetworkLocation() then answers
//     {"code":"1","location":{"cenx":<longitude>,"ceny":<latitude>},"revergeo":{"city":"<city>"}}
// and with the property unset or unreadable, or no api key set, an error answer
//     {"code":"0","message":"..."}
// The call blocks like the real one does, so callers run it off the main thread.
package com.amap.api.netlocation;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapNetworkLocationClient {

    private static final String LOCATION_PROPERTY = "amap.stub.location";

    private final Context mContext;
    private String mApiKey;

    public AMapNetworkLocationClient(Context context) {
        mContext = context;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public String getNetworkLocation() {
        try {
            if (TextUtils.isEmpty(mApiKey)) {
                return error("no api key");
            }
            String setting = System.getProperty(LOCATION_PROPERTY);
            if (TextUtils.isEmpty(setting)) {
                return error("no location");
            }
            String[] parts = setting.split(",", 3);
            if (parts.length < 3) {
                return error("no location");
            }
            double longitude;
            double latitude;
            try {
                longitude = Double.parseDouble(parts[0].trim());
                latitude = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                return error("no location");
            }
            JSONObject location = new JSONObject();
            location.put("cenx", longitude);
            location.put("ceny", latitude);
            JSONObject revergeo = new JSONObject();
            revergeo.put("city", parts[2].trim());
            JSONObject answer = new JSONObject();
            answer.put("code", "1");
            answer.put("location", location);
            answer.put("revergeo", revergeo);
            return answer.toString();
        } catch (JSONException e) {
            return "{\"code\":\"0\"}";
        }
    }

    private static String error(String message) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", "0");
        answer.put("message", message);
        return answer.toString();
    }
}
