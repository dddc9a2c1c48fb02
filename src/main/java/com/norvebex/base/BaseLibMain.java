/*
 * Keeps a shared Context in a static field, set by init and read by NetBack's error reporting.
 */
package com.norvebex.base;

import android.content.Context;

/**
 * 基础库初始化类
 */
public class BaseLibMain {

    public static Context context;
    public static String APP_VERSION = "";

    public static void init(Context context) {
        BaseLibMain.context = context;
    }
}
