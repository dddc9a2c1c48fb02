/*
 * Replaces the default location action with one that applies the same VIP gate as the image plugin
 * and then opens RcAMapLocationActivity. The extension is given this plugin as the handler for
 * both the activity result and the permission result, and neither is overridden here.
 */
package com.norvebex.wwh.im.plugin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norvebex.im.activity.RcAMapLocationActivity
import com.norvebex.wwh.R
import com.norvebex.wwh.im.utils.SendMsgCheckVip

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DefaultLocationPlugin
import io.rong.imkit.utilities.PermissionCheckUtil

class RcLocationPlugin : DefaultLocationPlugin() {
    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        // the customer-service conversation skips the VIP check
        if(extension?.targetId == "service"){
            click(currentFragment, extension)
        } else {
            // Other targets reach click only when the callback reports VIP.
            SendMsgCheckVip.check(extension?.context, extension?.targetId,object : SendMsgCheckVip.Listener {
                override fun onCallBack(isVip: Boolean) {
                    if (isVip) {
                        click(currentFragment, extension)
                    }
                }
            }, "", "您VIP会员已到期，续费即可使用此功能", true)
        }
    }

    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        var permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        // All three permissions must already be held for the map screen to open directly.
        if (PermissionCheckUtil.checkPermissions(currentFragment?.activity, permissions)) {
            val intent = Intent(currentFragment?.activity, RcAMapLocationActivity::class.java)
            // Request code 1 tags the map-screen launch, and its result goes to the inherited
            // handler.
            extension?.startActivityForPluginResult(intent, 1, this)
        } else {
            // If any permission is missing, the whole array is requested with code 255 and the map
            // screen is not opened from this call.
            extension?.requestPermissionForPluginResult(permissions, 255, this)
        }
    }

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_location)
    }
}
