/*
 * Creates OkGo requests tagged with this helper's hash code, so all requests made through one
 * helper can be cancelled together. When built with obtain(ctx), the helper hooks its owner: an
 * activity's or fragment's ON_DESTROY, or a view's detach from the window, calls cancel and
 * unregisters the hook. init must run once with the Application before any request. It installs an
 * OkHttpClient with HttpInterceptor, body logging in debug builds and fixed timeouts.
 */
package com.norvebex.base.http

import android.app.Application
import android.view.View

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Lifecycle

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.DeleteRequest
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.PutRequest

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * http请求中转,代理模式
 *
 */
class HttpHelper private constructor(ctx: Any? = null) {
    /**
     * Kept so the lifecycle and detach callbacks can unregister themselves from the same owner.
     */
    private var mContext: Any? = null;

    private val mOnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        // A view may attach and detach several times, but the first detach cancels requests and
        // removes this listener. After that, later requests from this helper are not cancelled
        // automatically.
        override fun onViewDetachedFromWindow(v: View) {
            LogUtils.d("界面销毁");
            cancel()
            (mContext as View).removeOnAttachStateChangeListener(this)
        }

        override fun onViewAttachedToWindow(v: View) {
            LogUtils.d("界面显示");
        }

    }


    /**
     * 监听生命周期
     */
    private val mLifecycleObserver: LifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner) {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            cancel()
            if (mContext is ComponentActivity) {
                (mContext as ComponentActivity).lifecycle.removeObserver(this)
            }
            if (mContext is Fragment) {
                (mContext as Fragment).lifecycle.removeObserver(this)
            }
        }
    }

    /**
     * An owner that is none of these types, or the null from obtain(), gets no automatic
     * cancellation; only an explicit cancel stops its requests.
     */
    init {
        mContext = ctx
        if (ctx is ComponentActivity) {
            ctx.lifecycle.addObserver(mLifecycleObserver);
        }
        if (ctx is Fragment) {
            ctx.lifecycle.addObserver(mLifecycleObserver);
        }
        if (ctx is View) {
            ctx.addOnAttachStateChangeListener(mOnAttachStateChangeListener)
        }
    }

    /**
     * 取消指定tag的请求
     */
    fun cancel() {
        // Uses the same hashCode() value that every request method sets as its tag, so this
        // cancels the requests this helper created.
        OkGo.getInstance().cancelTag(hashCode())
    }

    fun get(url: String): GetRequest<String> {
        return OkGo.get<String>(url).tag(hashCode())
    }

    fun getFile(url: String): GetRequest<File> {
        return OkGo.get<File>(url).tag(hashCode())
    }

    fun post(url: String): PostRequest<String> {
        return OkGo.post<String>(url).tag(hashCode())
    }

    fun put(url: String): PutRequest<String> {
        return OkGo.put<String>(url).tag(hashCode())
    }

    fun delete(url: String): DeleteRequest<String> {
        return OkGo.delete<String>(url).tag(hashCode())
    }


    companion object {
        /**
         * 绑定生命周期对象（Activity、Fragment或View）
         */
        fun obtain(ctx: Any?): HttpHelper {
            return HttpHelper(ctx)
        }

        fun obtain(): HttpHelper {
            return HttpHelper()
        }

        var TOKEN: String = ""
        var REFRESH_TOKEN: String = ""


        /**
         * 对外暴露的初始化方法
         * 用于初始化框架
         */
        fun init(context: Application) {
            OkGo.getInstance().init(context)
            OkGo.getInstance()
                    .setOkHttpClient(createOkHttpClient())
        }


        /**
         * 创建OkHttpClient
         */
        fun createOkHttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder();
            builder.addInterceptor(HttpInterceptor())
            // Body-level logging prints full request and response bodies, so it is added only for
            // debuggable builds.
            if (AppUtils.isAppDebug()) {
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.BODY
                builder.addInterceptor(interceptor)
            }

            // Connecting may take up to 20 seconds, while reads and writes each time out after 10
            // seconds.
            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(10L, TimeUnit.SECONDS);
            builder.writeTimeout(10L, TimeUnit.SECONDS);
            return builder.build();
        }
    }


}
