/*
 * Wraps DeviceId.get(), returning its result for any context, including null.
 */
package com.norvebex.wwh.utils

import android.content.Context
import com.norvebex.base.utils.DeviceId

/**
 * 设备唯一标识，由 DeviceId 提供
 */
object DeviceIdUtil {

    fun getDeviceId(context: Context?): String = DeviceId.get()
}
