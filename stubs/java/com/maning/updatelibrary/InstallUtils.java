// Stand-in for the maning APK install helper (not served; installing a package is a device service
// that can't be had on the JVM).
// - checkInstallPermission / openInstallPermissionSetting: on the JVM nothing restricts installing
//   from this app, so both report onGranted.
// - installAPK: hands the file to the system as an ACTION_VIEW intent of type
//   application/vnd.android.package-archive (what a test sees as the next started activity) and
//   reports onSuccess; onFail if the file does not exist or no activity could be started.
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public class InstallUtils {

    public interface InstallPermissionCallBack {

        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {

        void onSuccess();

        void onFail(Exception e);
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (callBack != null) {
            callBack.onGranted();
        }
    }

    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        if (callBack != null) {
            callBack.onGranted();
        }
    }

    public static void installAPK(Activity activity, String filePath, InstallCallBack callBack) {
        File apk = filePath == null ? null : new File(filePath);
        if (apk == null || !apk.isFile()) {
            if (callBack != null) {
                callBack.onFail(new FileNotFoundException(String.valueOf(filePath)));
            }
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFail(e);
            }
            return;
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }
}
