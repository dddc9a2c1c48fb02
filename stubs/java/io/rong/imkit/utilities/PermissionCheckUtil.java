// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// checks that runtime permissions are granted.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionCheckUtil {
    /** True when every permission is granted; false for a null context. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
