/*
 * Logs an exception's message through LogUtils, then writes each stack frame as its own Log.e line
 * under LogUtils' global tag.
 */
package com.norvebex.base.utils;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

public class LogHelper {
    public static void showStackTrace(Exception e) {
        LogUtils.e("报错", e.getMessage());
        for (StackTraceElement stackElement : e.getStackTrace())
            Log.e(LogUtils.getConfig().getGlobalTag(),
                    stackElement.toString());
    }
}
