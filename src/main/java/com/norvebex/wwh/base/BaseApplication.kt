/*
 * Sets up the app process and keeps app-wide login and IM state, but only in the main process. It
 * starts the SDKs, registers numbered handlers with ModuleCmnct, and counts visible activities so
 * the websocket service runs only while at least one counted page is started. The companion's
 * currentActivity is set on every resume and read by the logout, kicked-offline and frozen-account
 * dialogs. The isShowLogoutDialog flag makes sure only one logout flow runs at a time.
 */
package com.norvebex.wwh.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alipay.sdk.app.EnvUtils
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo
import com.netease.nis.quicklogin.QuickLogin
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sh.sdk.shareinstall.ShareInstall
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.vivo.push.PushClient
import com.norvebex.base.BaseLibMain
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.Json
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.AddressActivity
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.EditInfoActivity
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.activity.HeadPostActivity
import com.norvebex.wwh.activity.InvitationCodeInputActivity
import com.norvebex.wwh.activity.LoginActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.MoneyActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.activity.RegisterActivity
import com.norvebex.wwh.activity.SexActivity
import com.norvebex.wwh.activity.StartActivity
import com.norvebex.wwh.communication.ImRedPGAlipayPay
import com.norvebex.wwh.communication.ImRedPGWechatPay
import com.norvebex.wwh.communication.OpenDynamicActivity
import com.norvebex.wwh.communication.OpenHomepage
import com.norvebex.wwh.communication.OpenMoneyActivity
import com.norvebex.wwh.communication.OpenProgrammeActivity
import com.norvebex.wwh.communication.OpenPushSetting
import com.norvebex.wwh.communication.PayTypeDialog
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.error.TokenException
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.sql.SQL
import com.norvebex.wwh.utils.BuglyHelper
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.utils.UserHelper
import com.norvebex.wwh.websocket.JWebSocketClientService
import com.norvebex.wwh.widget.DefaultRefreshHeader
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the lifecycle callback, the IM message and connection listener, and the
 * ServiceConnection passed to bindService, so unbindService(this) must get this same object.
 */
class BaseApplication : Application(), Application.ActivityLifecycleCallbacks,
    RongIMClient.ConnectionStatusListener,
    RongIMClient.OnReceiveMessageListener, ServiceConnection {
    /**
     * Process-wide static state; context is assigned only in onCreate of the main process, so
     * logout called before that, or in another process, fails on context!!.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var context: Application? = null

        @SuppressLint("StaticFieldLeak")
        var quickLogin: QuickLogin? = null

        @SuppressLint("StaticFieldLeak")
        var currentActivity: Activity? = null

        /**
         * Reentrancy guard for logout. It is true from the start of a logout until the dialog
         * button is pressed, or until the end of logout when no dialog is shown.
         */
        var isShowLogoutDialog: Boolean = false

        /**
         * Reports a TokenException on every call, even one that is then skipped. It cancels all
         * OkGo requests, starts GuideActivity with type 1 from the current page and closes the
         * other pages. Example: two expired-token replies arrive together; the first sets the
         * flag, and the second only reports the error and returns. If currentActivity is null, no
         * page is started, but closeAll still runs.
         */
        fun logout(msg: String = "", isShowDialog: Boolean = true) {
            MobclickAgent.reportError(currentActivity, TokenException(msg))
            if (isShowLogoutDialog) {
                return
            }

            isShowLogoutDialog = true
            OkGo.getInstance().cancelAll()

            //关闭所有页面跳转到登录页面
            val intent = Intent()
            intent.putExtra("type", 1)
            intent.setClass(context!!, GuideActivity::class.java)
            if (currentActivity != null) {
                currentActivity?.startActivity(intent)
            }
            AddActivityUtils.closeAll(GuideActivity.javaClass.name)

            if (currentActivity != null && isShowDialog) {
                // Posted 500 ms later on the main handler, so the dialog is built on whatever
                // currentActivity is at that moment. Since the dialog cannot be cancelled, the
                // flag clears only when the user confirms.
                ImMain.mainHandler.postDelayed(
                    {
                        AlertDialog.Builder(currentActivity!!)
                            .setCancelable(false)
                            .setMessage("您的登录信息已过期")
                            .setPositiveButton("确定") { _, _ ->
                                UserHelper.cleanUserInfoAndLogout()
                                isShowLogoutDialog = false
                            }.show()
                    }, 500
                )
            } else {
                // With no dialog to wait for, the guard is cleared at once so a later logout can
                // run.
                isShowLogoutDialog = false
            }
        }
    }

    /**
     * Counts started activities that have not stopped yet. It skips the login and onboarding
     * pages, using the same list in onActivityStarted and onActivityStopped; the two lists must
     * match, or the count drifts and the service stops too early or never.
     */
    var countActivity = 0

    override fun onActivityStarted(activity: Activity) {
        when (activity) {
            is LoginActivity -> return
            is StartActivity -> return
            is GuideActivity -> return
            is RegisterActivity -> return
            is SexActivity -> return
            is HeadPostActivity -> return
            is EditInfoActivity -> return
            is AddressActivity -> return
            is InvitationCodeInputActivity -> return
        }
        // Example: MainActivity starts (count 1, service started and bound); a detail page starts
        // (2) and MainActivity stops (1); the app goes to the background and the last page stops
        // (0, service stopped and unbound).
        countActivity++
        if (countActivity == 1) {
            Log.e("111", "开ws")
            //开启ws
            startJWebSClientService()
            bindService()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // This is the only place in this class that sets currentActivity, and pause and destroy
        // leave it as is, so it can still point at a finished page.
        currentActivity = activity
        //getToken
        val accessToken = Token.getToken()
        val refreshToken = Token.getRefreshToken()
    }

    override fun onActivityStopped(activity: Activity) {
        when (activity) {
            is LoginActivity -> return
            is StartActivity -> return
            is GuideActivity -> return
            is RegisterActivity -> return
            is SexActivity -> return
            is HeadPostActivity -> return
            is EditInfoActivity -> return
            is AddressActivity -> return
            is InvitationCodeInputActivity -> return
        }
        countActivity--
        if (countActivity == 0) {
            Log.e("111", "关ws")
            //断开ws
            stopJWebSClientService()
            unbindService()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs in every process of the app; all setup is limited to the main
        // process, so in other processes context and quickLogin stay null.
        if (isMainProcess()) {
            val context = this
            BaseApplication.context = context
            registerActivityLifecycleCallbacks(this)
            Utils.init(this)
            BaseLibMain.init(context)
            BaseLibMain.APP_VERSION = "4.0.2108"
            ImMain.init(this)
            PushClient.getInstance(context).turnOnPush { state ->
            }
            //模块间通信类的使用位置
            initModuleCmnct()
            initUmeng()
            BuglyHelper.init(this)
            //邀请安装
            ShareInstall.getInstance().init(applicationContext)
            //添加监听器
            IM.INSTANCE.addOnReceiveMessageListener(this)
            IM.INSTANCE.addConnectionStatusListener(this)
            //打开百度统计开发者测试
            StatService.setDebugOn(true)
            //开启Activity的自动统计
            StatService.autoTrace(context)
            // Android 8.0 and later require a notification channel before notifications can be
            // posted there, so the channel is created during startup.
            setNotificationChannel()
            setRefreshHeader()
            SQL.init(context)

            //支付宝沙箱环境
            if ("https://api.app.example" == "http://dev.app.example") {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
            }
            //一键登录
            initOnePass()
        }
    }

    private fun initOnePass() {
        // Creates the one-click login client with the business id. If filling the JSON throws, the
        // error is only printed and the partly filled object is still set as extendData.
        quickLogin = QuickLogin.getInstance(applicationContext, MyConstants.BUSINESS_ID)
        val data = JSONObject()
        try {
            data.put("parameter1", "param1")
            data.put("parameter2", "param2")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        quickLogin?.extendData = data
    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(this)
    }

    private fun startJWebSClientService() {
        val intent = Intent(this, JWebSocketClientService::class.java)
        // The service receives the current token and the user id as string extras when it starts.
        intent.putExtra("token", Token.getToken())
        intent.putExtra("userId", SP.getUserId().toString())
        startService(intent)
    }

    private fun bindService() {
        val bindIntent = Intent(this, JWebSocketClientService::class.java)
        // BIND_AUTO_CREATE keeps the service alive while it is bound. The connection callbacks
        // below ignore the binder, so binding only holds the service; a stopService call takes
        // effect only after the matching unbind.
        this.bindService(bindIntent, this, Context.BIND_AUTO_CREATE)
    }

    private fun stopJWebSClientService() {
        val stopIntent = Intent(this, JWebSocketClientService::class.java)
        stopService(stopIntent)
    }

    private fun unbindService() {
        // Android throws if this connection is not bound; this call is safe only because it is
        // paired with bindService when the count changes between 0 and 1.
        unbindService(this)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }

    private fun initUmeng() {
        UMConfigure.setLogEnabled(AppUtils.isAppDebug())
        //友盟统计
        UMConfigure.init(
            this,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        //页面自动统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun setRefreshHeader() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            DefaultRefreshHeader(context)
        }
    }

    private fun setNotificationChannel() {
        // 大于 26 必须要设置通知渠道
        if (Build.VERSION.SDK_INT >= 26) {
            LogUtils.d("设置通道")
            // The channel id and name are fixed; creating a channel that already exists again does
            // not add a second one.
            val channel = NotificationChannel(
                "321654",
                "默认通道",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val systemService = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            systemService.createNotificationChannel(channel)
        }
    }

    private fun isMainProcess(): Boolean {
        var pid = 0
        pid = android.os.Process.myPid()
        val am: ActivityManager =
            this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds the running process entry with this pid and compares its name with the package
        // name, which the main process uses by default. Returns false if no entry matches.
        for (process in am.runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName == applicationInfo.packageName
            }
        }
        return false
    }

    /**
     * Other modules call these handlers by integer key; the keys are not in order and some numbers
     * are unused. The lambdas force context.get()!!, so they throw if that reference is empty. Key
     * 16 also casts it to Activity.
     */
    private fun initModuleCmnct() {
        //点击微信支付
        ModuleCmnct.get().addExecute(1, ImRedPGWechatPay())
        //打开支付弹窗
        ModuleCmnct.get().addExecute(3, PayTypeDialog())
        //点击支付宝支付
        ModuleCmnct.get().addExecute(5, ImRedPGAlipayPay())
        //打开用户个人主页
        ModuleCmnct.get().addExecute(7, OpenHomepage())
        //打开手机推送设置页面
        ModuleCmnct.get().addExecute(8, OpenPushSetting())
        //打开钱包
        ModuleCmnct.get().addExecute(10, OpenMoneyActivity())
        //打开动态
        ModuleCmnct.get().addExecute(12, OpenDynamicActivity())
        //方案
        ModuleCmnct.get().addExecute(11, OpenProgrammeActivity())
        //清空登录信息
        ModuleCmnct.get().addExecute(
            13
        ) { context, data -> logout(data.toString()) }
        //打开支付界面
        ModuleCmnct.get()
            .addExecute(14) { context, data ->
                MoneyActivity.open(
                    context.get()!!,
                    1
                )
            }
        //打开充值会员界面
        ModuleCmnct.get().addExecute(15) { context, data ->
            OpenVipActivity.open(
                context.get()!!
            )
        }
        //打开认证界面
        ModuleCmnct.get().addExecute(
            16
        ) { context, data -> AuthenticationActivity.open(context.get()!! as Activity) }
        //打开主页面
        ModuleCmnct.get().addExecute(
            17
        ) { context, data -> MainActivity.open(context.get()!!) }
        //保存刷新后的token
        ModuleCmnct.get().addExecute(18) { context, data ->
            LogUtils.d("保存刷新后的token")
            // Handler 18 expects the string form of data to hold a "data" object with accessToken
            // and refreshToken. Both are saved together through Token.saveToken.
            val jsonObject = Json.parse(data.toString())
            val jsonObjectData = jsonObject.getJSONObject("data")
            val accessToken = jsonObjectData.getString("accessToken")
            val refreshToken = jsonObjectData.getString("refreshToken")
            Token.saveToken(accessToken, refreshToken)
        }
    }

    override fun onChanged(t: RongIMClient.ConnectionStatusListener.ConnectionStatus?) {
        // Only a kick by another device is handled. User info is cleared on the callback thread,
        // and the dialog is shown later on the main thread. Confirming calls logout without its
        // own dialog; with no current page, only the cleanup happens.
        if (t == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            UserHelper.cleanUserInfoAndLogout()
            ThreadUtil.runMainThread {
                if (currentActivity == null) return@runMainThread

                AlertDialog.Builder(currentActivity!!)
                    .setMessage("账号已在其他设备登录")
                    .setCancelable(false)
                    .setPositiveButton("确定") { _, _ -> logout("", false) }
                    .show()
            }
        }
    }

    override fun onReceived(message: Message?, left: Int): Boolean {
        // Returns true only for SYSTEM messages named "Frozen", which marks them as handled; every
        // other message returns false.
        when (message?.conversationType) {
            Conversation.ConversationType.SYSTEM -> when (message?.objectName) {
                "Frozen" -> {
                    val localClassName =
                        currentActivity?.javaClass?.name
                            ?: return true
                    if (localClassName == StartActivity::class.java.name) {
                        // While StartActivity is in front, the same message is checked again every
                        // 3000 ms. Example: it arrives at launch, is checked again at 3 s and 6 s,
                        // and once MainActivity has resumed, the dialog is shown.
                        ImMain.mainHandler
                            .postDelayed({ onReceived(message, left) }, 3000)
                    } else {
                        // Clears user info before building the frozen dialog. It reuses
                        // view_frozen and fills in its text, and both the confirm text and the
                        // close icon log out without the expired-login dialog.
                        ImMain.mainHandler.post {
                            UserHelper.cleanUserInfoAndLogout()
                            val dialogUtil =
                                DialogUtil.obtain(
                                    currentActivity!!,
                                    R.layout.view_frozen
                                )
                            val inflate = dialogUtil.view
                            val problem: TextView? = inflate?.findViewById(R.id.tv_problem)
                            val content: TextView? = inflate?.findViewById(R.id.tv_content)
                            val become: TextView? = inflate?.findViewById(R.id.tv_become)
                            val cancel: ImageView? = inflate?.findViewById(R.id.iv_cancel)
                            content?.visibility = View.VISIBLE
                            content?.text = "该账号已被冻结"
                            problem?.visibility = View.GONE
                            become?.text = "确定"
                            become?.setOnClickListener {
                                logout("", false)
                                dialogUtil.hide()
                            }
                            cancel?.setOnClickListener {
                                logout("", false)
                                dialogUtil.hide()
                            }
                            dialogUtil.show()
                        }
                    }
                    return true
                }
            }
            else -> {
            }
        }
        return false
    }
}
