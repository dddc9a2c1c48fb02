/*
 * An OkGo string callback that unwraps the server's JSON envelope. onSuccess reads the code field;
 * for code 0 it binds the whole body to the subclass's type argument T and passes it on, while
 * other codes, parse failures and transport errors go to onError(response, e). Both paths then
 * dispatch by the Type set at construction to the matching First, Refresh or Load hook, and
 * TYPE_DEFAULT reaches none of them. Config chooses an Activity for a loading dialog shown in
 * onStart and dismissed in onFinish, and whether errors show a toast; code 1 is also reported to
 * Umeng.
 */
package com.norvebex.base.http;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.umeng.analytics.MobclickAgent;
import com.norvebex.base.BaseLibMain;
import com.norvebex.base.utils.LogHelper;
import com.norvebex.base.widget.TipDialogUtil;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * 网路后置处理
 */
public abstract class NetBack<T> extends StringCallback {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Only set when onStart shows the dialog; onFinish dismisses it if present.
     */
    private QMUITipDialog mQMUITipDialog;
    private Type mType = Type.TYPE_DEFAULT;
    private boolean isShowLoadView = false;
    private boolean isShowErrorToast = true;
    /**
     * Null unless given through Config; without it no loading dialog appears even when
     * isShowLoadView is true.
     */
    private Activity mActivity;

    /**
     * 获取数据惊醒归档
     */
    public enum Type {
        TYPE_FIRST,
        TYPE_REFRESH,
        TYPE_LOAD,
        TYPE_DEFAULT
    }

    /**
     * 默认类型，不显示进度条
     */
    public NetBack() {
    }

    /**
     * 可以显示进度条
     */
    public NetBack(Config config) {
        this.mActivity = config.mActivity;
        this.isShowLoadView = config.isShowLoadView;
        this.mType = config.mType;
        this.isShowErrorToast = config.isShowErrorToast;
    }

    /**
     * 加载第一页数据，下拉刷新数据，加载第几页数据
     */
    public NetBack(Type type) {
        // Sets only the Type, so the loading dialog stays off and error toasts stay on.
        this.mType = type;
    }


    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        if (isShowLoadView && mActivity != null) {
            mQMUITipDialog = TipDialogUtil.Companion.showLoading(mActivity, "请求中...");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mQMUITipDialog != null) mQMUITipDialog.dismiss();
    }

    private static Charset getCharset(MediaType contentType) {
        // charset(UTF8) falls back to UTF8 when the media type names no charset; the next line
        // also covers a null result.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        if (charset == null) charset = UTF8;
        return charset;
    }

    @Override
    public final void onSuccess(Response<String> response) {
        try {
            String source = response.body();
            // Parsed as a generic object only to read code and message; for code 0 the same text
            // is parsed again into T.
            JSONObject result = Json.parse(source);
            int code;
            Integer obj;
            obj = result.getInteger("code");
            // A body with no code field is treated as a failed request.
            if(obj == null){
                onError(response, new Exception("请求失败"));
                return;
            }
            code = obj;
            switch (code) {
                case 0:
                    // The whole body binds to T, so T must model the envelope, not just its
                    // payload; null means no type argument was found or parsing failed.
                    T data = jsonToJavaInstance(source);
                    if (data != null) {
                        onSuccess(data, source);
                    } else {
                        onError(response, new Exception("请求失败"));
                    }
                    break;
                case 1:
                    String url = response.getRawCall().request().url().url().toString();//请求链接

                    // The request body is written into an okio Buffer and read back as text in its
                    // declared charset, for example a form body with no charset is read as UTF-8.
                    RequestBody requestBody = response.getRawCall().request().newBuilder().build().body();
                    String requestParams = "";
                    if (requestBody != null) {
                        Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);
                        Charset charset = getCharset(requestBody.contentType());
                        requestParams = buffer.readString(charset);
                    }
                    //发送到友盟
                    String errMsg = "请求URL：" + url + "\n参数：" + requestParams + "\n响应：" + source;
                    MobclickAgent.reportError(BaseLibMain.context, errMsg);

                    String message = result.getString("message");
                    // Prefixing with an empty string turns a missing message into the text "null"
                    // rather than a null exception message.
                    onError(response, new Exception("" + message));

                    break;
                // Code 40004 stops here: no success or error hook runs and no toast appears, only
                // onFinish follows.
                case 40004:
                    break;
                default:
                    onError(response, new Exception("请求失败"));
                    break;
            }
        } catch (Exception e) {
            // Any exception lands here, including one thrown by a subclass hook called from
            // onSuccess, so a hook can see an error right after its own success call.
            LogHelper.showStackTrace(e);
            onError(response, new Exception("请求失败"));
        }
    }

    @Override
    public final void onError(Response<String> response) {
        // Transport failures get the same generic message and the same Type dispatch as server
        // errors.
        super.onError(response);
        onError(response, new Exception("请求失败"));
    }

    /**
     * 成功加载数据，不要去实现，需要 子类可以重写指定方法即可
     */
    public void onSuccess(T data, String source) {
        // TYPE_DEFAULT matches no case, so a default-type callback must override this method to
        // see the data.
        switch (mType) {
            case TYPE_FIRST:
                onSuccessFirst(data, source);
                break;
            case TYPE_REFRESH:
                onSuccessRefresh(data, source);
                break;
            case TYPE_LOAD:
                onSuccessLoad(data, source);
                break;
        }
    }

    /**
     * 加载数据出错，不要去实现，需要 子类可以重写指定方法即可
     */
    public void onError(Response<String> response, Exception e) {
        try {

            // Shows e.getMessage(), e.g. the server's message for code 1, otherwise the generic
            // failure text.
            if (isShowErrorToast) ToastUtils.showShort(e.getMessage());

            switch (mType) {
                case TYPE_FIRST:
                    onErrorFirst(response, e);
                    break;
                case TYPE_REFRESH:
                    onErrorRefresh(response, e);
                    break;
                case TYPE_LOAD:
                    onErrorLoad(response, e);
                    break;
            }
        } catch (Exception exp) {
            LogHelper.showStackTrace(exp);
        }
    }

    /**
     * 成功加载下一页数据，子类可以重写
     */
    public void onSuccessLoad(T data, String source) {
    }

    /**
     * 加载下一页数据出错，子类可以重写
     */
    public void onErrorLoad(Response<String> response, Exception e) {
    }

    /**
     * 成功下拉刷新数据，子类可以重写
     */
    public void onSuccessRefresh(T data, String source) {
    }

    /**
     * 下拉刷新数据出错，子类可以重写
     */
    public void onErrorRefresh(Response<String> response, Exception e) {
    }

    /**
     * 成功加载第一页数据，子类可以重写
     */
    public void onSuccessFirst(T data, String source) {
    }

    /**
     * 加载第一页数据出错，子类可以重写
     */
    public void onErrorFirst(Response<String> response, Exception e) {
    }

    private T jsonToJavaInstance(String json) {

        try {
            Class<T> clazz = getJsonParseClass();
            if (clazz != null) {
                return Json.parseObject(json, clazz);
            }
            return null;
        } catch (Exception e) {
            LogHelper.showStackTrace(e);
            return null;
        }
    }

    private Class<T> getJsonParseClass() {

        // Reads T from the direct superclass of the runtime class, so it works only for a class
        // written as extends NetBack<Foo>, often anonymous; a raw NetBack or a deeper subclass
        // yields null, and then every code-0 response becomes an error.
        if (!(getClass().getGenericSuperclass() instanceof ParameterizedType)) return null;
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();

        if (pt.getActualTypeArguments().length <= 0) return null;
        java.lang.reflect.Type t = pt.getActualTypeArguments()[0];

        // If the argument is itself parameterized, such as List<Foo>, it is not a Class and this
        // cast throws, which jsonToJavaInstance catches and turns into null.
        return (Class<T>) t;
    }

    /**
     * Fluent settings for the Config constructor; its defaults match the no-arg constructor: no
     * dialog, toast on, TYPE_DEFAULT.
     */
    public static class Config {
        private Activity mActivity;
        private boolean isShowLoadView = false;
        private boolean isShowErrorToast = true;
        private Type mType = Type.TYPE_DEFAULT;


        public Config setActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Config setShowLoadView(boolean showLoadView) {
            isShowLoadView = showLoadView;
            return this;
        }

        public Config setType(Type type) {
            mType = type;
            return this;
        }

        public Config setShowErrorToast(boolean showErrorToast) {
            isShowErrorToast = showErrorToast;
            return this;
        }

        public static Config create() {
            return new Config();
        }
    }
}
