/*
 * Looks up the network location with the AMap network client and stores it on MainActivity and in
 * SP. When the response code is "1", it copies cenx and ceny into longitude and latitude. It then
 * saves the reverse-geocoded city and both coordinates and reports them through postLocation. An
 * empty response or any other code reports empty strings instead.
 */
package com.norvebex.wwh.activity

import android.text.TextUtils
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSONObject
import com.amap.api.netlocation.AMapNetworkLocationClient
import com.norvebex.base.http.Json
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R

class MainActivityLocationRunnable(private val activity: MainActivity) : Runnable {

    /**
     * Every result is posted to the UI thread so postLocation runs on the main thread. Any
     * exception is swallowed, and then no location is reported at all.
     */
    override fun run() {
        try {
            val amapNetClient = AMapNetworkLocationClient(activity)
            amapNetClient.setApiKey("YOUR_AMAP_API_KEY")
            val loacitonStr = amapNetClient.networkLocation
            if (!TextUtils.isEmpty(loacitonStr)) {
                val jsonObject: JSONObject = Json.parse(loacitonStr)
                // fastjson's getString returns null for a missing key, which differs from "1" and
                // leads to the empty report.
                val rt: String? = jsonObject.getString("code")
                if (rt == "1") {
                    val locObject: JSONObject = jsonObject.getJSONObject("location")
                    // cenx becomes longitude and ceny latitude; getDoubleValue yields 0.0 when the
                    // key is missing.
                    activity.longitude = locObject.getDoubleValue("cenx")
                    activity.latitude = locObject.getDoubleValue("ceny")
                    val addrObject: JSONObject = jsonObject.getJSONObject("revergeo")
                    val city = addrObject.getString("city")
                    SP.get().put("positionCity", city)
                    // Coordinates are saved as text, so a latitude of 31.2 is stored as "31.2".
                    SP.get().put("USER_LATITUDE", "" + activity.latitude)
                    SP.get().put("USER_LONGTITUTE", "" + activity.longitude)
                    activity.runOnUiThread {
                        // Longitude is passed first, then latitude; appending "" leaves the text
                        // unchanged.
                        activity.postLocation(activity.longitude.toString() + "", activity.latitude.toString() + "")
                    }
                } else {
                    activity.runOnUiThread { activity.postLocation("", "") }
                }
            } else {
                activity.runOnUiThread { activity.postLocation("", "") }
            }
        } catch (e: Exception) {
        }
    }
}
