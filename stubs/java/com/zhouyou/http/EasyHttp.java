// Stand-in for the RxEasyHttp client (not served). Only the download the app makes, done for real
// with OkHttp (see request.DownloadRequest).
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.DownloadRequest;

import okhttp3.OkHttpClient;

public final class EasyHttp {

    private static Application sContext;
    private static OkHttpClient sOkHttpClient;

    private EasyHttp() {
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url, getOkHttpClient());
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }
}
