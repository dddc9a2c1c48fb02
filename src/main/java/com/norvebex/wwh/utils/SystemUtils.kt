/*
 * Stateless helpers that read device and app information from Android framework services each time
 * they are called. The version lookups fall back to 1 and "" when the package lookup fails, and
 * the IMEI lookup returns "" on any exception. getInceptionScreen copies the activity's decor view
 * through its drawing cache, crops off the status bar and returns a blurred copy. The remaining
 * helpers check whether QQ is installed and build request header maps: header returns an empty
 * map, and headerr adds an Authorization entry.
 */
package com.norvebex.wwh.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.telephony.TelephonyManager
import java.security.SignatureException
import java.util.HashMap

object SystemUtils {

    /**
     * Build.MODEL is read again on every access.
     */
    val systemModel: String
        get() = android.os.Build.MODEL

    val systemVersion: String
        get() = android.os.Build.VERSION.RELEASE

    fun getAppVersionCode(context: Context): Int {
        try {
            // A NameNotFoundException for the app's own package falls back to version code 1.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            return 1
        }

    }

    fun getVersionName(context: Context): String {
        var versionName: String = ""
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    fun getIMEI(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
            // A null deviceId becomes "", and any exception, such as a SecurityException when the
            // phone permission has not been granted, is printed and also yields "".
            telephonyManager.deviceId ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun getInceptionScreen(context: Activity): Bitmap {
        var flag = true
        val view4 = context.window?.decorView
        // Enabling the drawing cache and building it makes drawingCache hold a bitmap of the whole
        // window.
        view4?.isDrawingCacheEnabled = flag
        view4?.buildDrawingCache() //获取当前界面的截图
        val bmp4 = view4?.drawingCache
        val rect = Rect()
        context.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // The top of the visible display frame is taken as the status bar height.
        val statusBarHeight = rect.top
        val screenWidth = context.windowManager?.defaultDisplay?.width
        val screenHeight = context?.windowManager?.defaultDisplay?.height

        // A null drawing cache is thrown to the caller as a NullPointerException. For example, a
        // 1080x1920 screen with a 72 px status bar yields a crop starting at y=72 that is 1080
        // wide and 1848 tall.
        if (bmp4 == null) throw NullPointerException()
        //            screenWidth 截图宽度
        //            screenHeight - statusBarHeight 图片高度，除去状态栏的高度
        val bmp3 = Bitmap.createBitmap(bmp4,
                0,
                statusBarHeight,
                screenWidth!!,
                screenHeight!!-statusBarHeight
        )

        // The cache is freed once the cropped bitmap has been created from it.
        view4?.destroyDrawingCache() //去掉截图

        // The cropped bitmap goes to FastBlur.fastBlur with 6, and its result is returned.
        return FastBlur.fastBlur(bmp3, 6)
    }

    fun isQQClientAvailable(context: Context): Boolean {
        // Walks every installed package and returns true on the first one named
        // com.tencent.mobileqq.
        val pinfo = context.packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mobileqq") {
                    return true
                }
            }
        }
        return false
    }

     fun header(context: Context) : HashMap<String, Any> {
         // A new empty map is returned on each call, and context is not used.
         return hashMapOf()
    }

     @Throws(SignatureException::class)
     fun headerr(context: Context) : HashMap<String, Any> {
        val headerMap = HashMap<String, Any>()
        // Only the Authorization key is set, and its value comes from
        // GenerateString.getAuthorization; @Throws declares SignatureException for Java callers.
        val authorization = GenerateString.getAuthorization()
        headerMap["Authorization"] = authorization
        return headerMap
    }
}
