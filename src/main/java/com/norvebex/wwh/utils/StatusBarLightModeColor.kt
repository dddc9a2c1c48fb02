/*
 * On API 23 and up sets dark or light status bar icons; older releases can't change the icon tone,
 * so the bar is painted color and dark has no effect.
 */
package com.norvebex.wwh.utils

import android.app.Activity
import android.os.Build
import com.blankj.utilcode.util.BarUtils

/**
 * 状态栏文字颜色
 */
object StatusBarLightModeColor {

    /**
     * dark 为 true 时状态栏文字、图标为深色。6.0 以下系统不能改文字颜色，改为把状态栏设成 color，
     * 让浅色文字仍看得清
     */
    fun setStatusBarLightMode(activity: Activity, dark: Boolean, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BarUtils.setStatusBarLightMode(activity, dark)
        } else {
            BarUtils.setStatusBarColor(activity, color)
        }
    }
}
