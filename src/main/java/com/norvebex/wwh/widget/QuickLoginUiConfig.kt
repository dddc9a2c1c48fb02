/*
 * Supplies the style of the one-tap login page as a UnifyUiConfig built from the builder's
 * defaults alone.
 */
package com.norvebex.wwh.widget

import android.content.Context
import com.netease.nis.quicklogin.UnifyUiConfig

/**
 * 一键登录页面的样式
 */
object QuickLoginUiConfig {

    fun getDialogUiConfig(context: Context): UnifyUiConfig {
        return UnifyUiConfig.Builder().build()
    }
}
