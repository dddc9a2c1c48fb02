// Stand-in for the RxEasyHttp download request (not served). execute() really downloads the URL
// with OkHttp on a background thread into savePath/saveName, and calls the callback on the main
// thread: onStart, update(bytesRead, contentLength, done) while writing (contentLength is -1 when
// the server gives none; the last call has done = true), then onComplete(path of the saved file),
// or onError(ApiException) for a bad URL, a non-2xx answer or an I/O failure (a partly written
// file is deleted).
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike the library's download request, whose execute hands back an RxJava subscription that can
 * cancel the transfer, this execute returns nothing, so a started download runs until it finishes
 * or fails.
 */
public class DownloadRequest {

    private final String mUrl;
    private final OkHttpClient mClient;
    private String mSavePath;
    private String mSaveName;

    public DownloadRequest(String url, OkHttpClient client) {
        mUrl = url;
        mClient = client;
    }

    public DownloadRequest savePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        mSaveName = saveName;
        return this;
    }

    public <T> void execute(final DownloadProgressCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = download(main, callBack);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(path);
                        }
                    });
                } catch (final ApiException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(e);
                        }
                    });
                }
            }
        }, "EasyHttp-download");
        worker.setDaemon(true);
        worker.start();
    }

    private String download(Handler main, final DownloadProgressCallBack<?> callBack) throws ApiException {
        // The library falls back to a default folder and a name taken from the URL when these are
        // not set; here a missing one ends in onError instead.
        if (mSavePath == null || mSaveName == null) {
            throw new ApiException("no save path or save name", null);
        }
        Request request;
        try {
            request = new Request.Builder().url(mUrl).get().build();
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ApiException("bad url: " + mUrl, e);
        }
        File file = new File(mSavePath, mSaveName);
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("HTTP " + response.code(), null);
            }
            ResponseBody body = response.body();
            final long total = body.contentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    final long soFar = read;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.update(soFar, total, false);
                        }
                    });
                }
            }
            final long all = read;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.update(all, total, true);
                }
            });
            return file.getPath();
        } catch (IOException e) {
            file.delete();
            throw new ApiException(e.getMessage(), e);
        }
    }
}
