/*
 * Returns the unique device ID that utilcode's DeviceUtils reports.
 */
package com.norvebex.base.utils

import com.blankj.utilcode.util.DeviceUtils

/**
 * 设备唯一标识
 */
object DeviceId {

    @JvmStatic
    fun get(): String = DeviceUtils.getUniqueDeviceId()
}
