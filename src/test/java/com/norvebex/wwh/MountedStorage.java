package com.norvebex.wwh;

import android.os.Environment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host setup for every test and the start command (robolectric.properties): the device's external storage is
 * mounted, so the app's files (FilePath) live in Robolectric's own folder for the run, not at the machine's root.
 */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
