// Stand-in for OkGo 3's request.base.Request (com.lzy.okgo, not served): url, tag and params, run through the
// OkHttpClient handed to OkGo; callbacks run on the main thread, the body is converted on the network thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<File>> fileParams = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (key != null && file != null) fileParams.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    protected abstract okhttp3.Request generateRequest();

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }

    /** Runs the request on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /** Runs the request on OkHttp's threads and reports to the callback on the main thread. */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Call call = getRawCall();
        okGo.getDelivery().post(() -> callback.onStart(this));
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // The failure is reported once with no retry, while OkGo 3 first retries a failed
                // call up to its retry count.
                deliver(new Response<>(null, e, c, null), false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    // The error is a plain IOException that names the code, not OkGo 3's own
                    // HttpException.
                    deliver(new Response<>(null, new IOException("HTTP " + code), c, response), false);
                    return;
                }
                try {
                    T body = callback.convertResponse(response);
                    deliver(new Response<>(body, null, c, response), true);
                } catch (Throwable t) {
                    deliver(new Response<>(null, t, c, response), false);
                } finally {
                    response.close();
                }
            }

            private void deliver(Response<T> response, boolean success) {
                okGo.getDelivery().post(() -> {
                    if (success) callback.onSuccess(response);
                    else callback.onError(response);
                    callback.onFinish();
                });
            }
        });
    }

    protected static String encodeQuery(String url, Map<String, List<String>> params) {
        if (params.isEmpty()) return url;
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) builder.addQueryParameter(e.getKey(), v);
        }
        return builder.build().toString();
    }
}
