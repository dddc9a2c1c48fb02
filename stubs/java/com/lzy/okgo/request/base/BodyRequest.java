// Stand-in for OkGo 3's request.base.BodyRequest (com.lzy.okgo, not served): params go in a form body, or in a
// multipart body when a file is among them.
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    protected BodyRequest(String url) {
        super(url);
    }

    protected abstract String method();

    protected RequestBody generateBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String v : e.getValue()) form.add(e.getKey(), v);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) multipart.addFormDataPart(e.getKey(), v);
        }
        for (Map.Entry<String, List<File>> e : fileParams.entrySet()) {
            for (File f : e.getValue()) {
                // Each file part is typed application/octet-stream, while OkGo 3 guesses the type
                // from the file name.
                multipart.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(f, MediaType.parse("application/octet-stream")));
            }
        }
        return multipart.build();
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).tag(tag).method(method(), generateBody()).build();
    }
}
