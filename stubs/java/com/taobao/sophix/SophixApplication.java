// Stand-in for the Sophix hot-fix stub Application (not served; a hot-fix service that can't be
// had here). As the real one, it hands the app's lifecycle to the Application named by the
// @SophixEntry on one of its nested classes: that class is created and given this application's
// base context in attachBaseContext, and its onCreate is called from onCreate. No patch is
// involved. The framework keeps this object as the process's Application (activities'
// getApplication() and getApplicationContext() are this one).
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {

    private Application mEntry;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Class<? extends Application> entryClass = findEntryClass();
        if (entryClass == null) {
            return;
        }
        try {
            Application entry = entryClass.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(entry, base);
            mEntry = entry;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot start the entry application " + entryClass.getName(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mEntry != null) {
            mEntry.onCreate();
        }
    }

    private Class<? extends Application> findEntryClass() {
        for (Class<?> c = getClass(); c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        return null;
    }
}
