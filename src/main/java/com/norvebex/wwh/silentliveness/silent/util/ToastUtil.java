/*
 * Shows a message as a short toast; the private constructor keeps the class static-only.
 */
package com.norvebex.wwh.silentliveness.silent.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
