/*
 * Hosts the app's main screen: a bottom bar whose taps go through selectTab, which records the tab
 * index, lazily adds and shows one of five fragments in fl_main and recolors the bar. onCreate
 * starts several independent network calls: a version check, the chat login signature, the greet
 * permission and a location report. It also registers unread-count observers. A receiver
 * registered in onResume and unregistered in onPause turns in-app broadcasts into gift animations,
 * timed popups or tab switches, and the current index decides whether the one-to-one popup
 * appears. Recharge runs from initMoney to a bottom sheet to a pay dialog whose choice goes to
 * MainPresenter, which reports back through the Listener callbacks.
 */
package com.norvebex.wwh.activity

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.maning.updatelibrary.InstallUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.pgyersdk.update.PgyUpdateManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.fragment.ImFragment
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.HelloAdapter
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.callbase.CallService
import com.norvebex.wwh.callbase.ProfileManager
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.HelloEntity
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UpdateEntity
import com.norvebex.wwh.fragment.ChatFragment
import com.norvebex.wwh.fragment.FMFragment
import com.norvebex.wwh.fragment.HomeFragment
import com.norvebex.wwh.fragment.MeFragment
import com.norvebex.wwh.presenter.MainPresenter
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.utils.UseGuideUtil
import com.norvebex.wwh.utils.UserHelper
import com.norvebex.wwh.widget.GridSpacingItemDecoration
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.exception.ApiException

import io.rong.imkit.RongIM
import io.rong.imkit.manager.IUnReadMessageObserver
import io.rong.imlib.model.Conversation

import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * Implements IUnReadMessageObserver so it can receive the private-conversation unread count
 * registered in initRongIm and removed in onDestroy. It implements MainPresenter.Listener so the
 * presenter created in onCreate can drive toasts, the loading dialog and the payment result
 * dialogs.
 */
class MainActivity : BaseActivity(), IUnReadMessageObserver, MainPresenter.Listener {

    /**
     * Maps each bottom-bar container to a tab index for selectTab. The view ids do not follow the
     * index order: ll_main_layout opens tab 1, ll_main_layout1 opens tab 0, and ll_main_layout2 to
     * ll_main_layout4 open tabs 2 to 4. Tab 0 maps to FMFragment, 1 to ChatFragment, 2 to
     * HomeFragment, 3 to ImFragment and 4 to MeFragment, as showFragment creates them.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.ll_main_layout -> {
                selectTab(1)
            }
            R.id.ll_main_layout1 -> {
                // Every tap on this container counts toward copyToken's rapid-tap streak before
                // the tab switch happens, including taps made while tab 0 is already showing.
                copyToken()
                selectTab(0)
            }
            R.id.ll_main_layout2 -> {
                selectTab(2)
                // The plain action "getLocation" is broadcast on every selection of tab 2,
                // including repeat taps on the tab already shown, and always after selectTab has
                // run.
                sendBroadcast(Intent("getLocation"))
            }
            R.id.ll_main_layout3 -> {
                selectTab(3)
            }
            R.id.ll_main_layout4 -> {
                selectTab(4)
            }
        }
    }

    /**
     * Only tab 0's container gets the activity itself as listener; the other four use
     * mOnDelayClickListener. Rapid repeated taps on tab 0 therefore arrive here one by one, which
     * the copyToken tap counter relies on.
     */
    override fun setListener() {
        ll_main_layout1.setOnClickListener(this)
        ll_main_layout.setOnClickListener(mOnDelayClickListener)
        ll_main_layout2.setOnClickListener(mOnDelayClickListener)
        ll_main_layout3.setOnClickListener(mOnDelayClickListener)
        ll_main_layout4.setOnClickListener(mOnDelayClickListener)
    }

    /**
     * Two back presses within 2000 ms leave the app. The first press shows a toast and stores its
     * time. A second press within the window sets mExit and closes all tracked activities, so
     * onDestroy then ends the process. Example: a press at t=10000 toasts; a press at 11500 (gap
     * 1500) exits; a press at 12500 instead would toast again and restart the window. Both
     * branches return true, so the default back handling never runs for ACTION_DOWN.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - time > 2000) {
                showToast("再按一次退出程序")
                time = System.currentTimeMillis()
            } else {
                mExit = true
                AddActivityUtils.closeAll()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwards every activity result to all five fragments. Fragments whose tab was never opened
     * are still null and are skipped by the safe calls, so each fragment must check requestCode
     * itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mFMFragment?.onActivityResult(requestCode, resultCode, data)
        mChatFragment?.onActivityResult(requestCode, resultCode, data)
        mHomeFragment?.onActivityResult(requestCode, resultCode, data)
        mImFragment?.onActivityResult(requestCode, resultCode, data)
        mMeFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always lands in the toast branch.
     */
    private var time: Long = 0
    /**
     * Set only by the double back press and reset to false in onResume. onDestroy reads it to
     * decide whether to call exitProcess.
     */
    var mExit = false
    /**
     * Each fragment field stays null until showFragment first opens its tab. After that the same
     * instance is reused for the activity's lifetime.
     */
    private var mFMFragment: FMFragment? = null
    private var mChatFragment: ChatFragment? = null
    private var mHomeFragment: HomeFragment? = null
    private var mImFragment: ImFragment? = null
    private var mMeFragment: MeFragment? = null
    /**
     * Holds every fragment added so far, in creation order. showFragment hides all of them before
     * showing the chosen one, so at most one is visible.
     */
    private val mFragments = arrayListOf<Fragment>()
    private var mUseGuideUtil: UseGuideUtil? = null
    /**
     * clickHomeTime and clickHomeSum are the state of copyToken's tap streak: the time of the last
     * call and how many calls in a row came less than 500 ms apart.
     */
    var clickHomeTime: Long = 0
    var clickHomeSum: Int = 0
    private var presenter: MainPresenter? = null
    private var popupWindow: PopupWindow? = null

    /**
     * mainActivity points at the live instance from onCreate until onDestroy. open() uses it to
     * avoid starting a second copy, and other code can reach the activity through it.
     */
    companion object {
        var mainActivity: MainActivity? = null

        /**
         * Does nothing while an instance is registered or when context is null. Otherwise it
         * starts the activity from the given context.
         */
        fun open(context: Context?) {
            if (mainActivity != null) return
            context?.startActivity(Intent(context, MainActivity::class.java))
        }
    }
    /**
     * Makes the status bar transparent with light-mode (dark) icons. initView pads the layout with
     * view_placeholder of the same height so content starts below the bar.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
    }

    /**
     * The static reference is set before anything else. The order below matters:
     * checkHomePageShowGuide must run before selectTab(0), because selectTab(0) calls
     * checkFmPageShowGuide, which reuses and advances a guide created here instead of creating its
     * own. The presenter is created first so later callbacks can reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mainActivity = this
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)
        presenter = MainPresenter(this)
        presenter?.init()
        // Resets the stored "status" value to 0 on every creation of this activity.
        SP.get().put("status", 0)
        UserHelper.refreshUserInfo()
        initView()
        initRongIm()
        pgyCheckUpdate()
        checkHomePageShowGuide()
        selectTab(0)
        checkNotifyMsgLaunch()
        initLimit()
        // Besides counting, this call stores the creation time in clickHomeTime. A tab-0 tap
        // within 500 ms of startup therefore already continues a streak.
        copyToken()
        initLocation()
        initTim()
        initUpdateInfo()
    }

    /**
     * Sends a fixed version string to the server. A dialog appears only when the parsed reply has
     * code 0 and a non-null data object. Any other reply is only logged.
     */
    private fun initUpdateInfo() {
        ApiRequest.obtain().checkVersion("4.0.2").execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                Log.e("111", "====" + response.body())
                val updateInfo = GsonUtils.fromJson(response.body(), UpdateEntity::class.java)
                if (updateInfo.code == 0) {
                    if (updateInfo.data != null) {
                        showCheckUpdateDialog(updateInfo.data!!)
                    }
                }
            }
        })
    }

    /**
     * Builds the update prompt. Both branches make it non-cancelable by touch or back key; a
     * forced update (is_force() == 1) also hides the close button, leaving the download as the
     * only way forward. window.setContentView runs after show() so it replaces the layout the
     * AlertDialog installs when first shown. If the window is null, nothing is shown.
     */
    private fun showCheckUpdateDialog(data: UpdateEntity.DataBean) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_update_dialog, null)
        val close: ImageView = view.findViewById(R.id.end_close)!!
        val ok: TextView = view.findViewById(R.id.end_ok)!!
        val version: TextView = view.findViewById(R.id.version)!!
        val upgrade: TextView = view.findViewById(R.id.upgrade)!!
        val progress: ProgressBar = view.findViewById(R.id.progress)!!
        version.text = "V" + data.version
        upgrade.text = data.upgrade
        val dialog = builder.create()

        val window = dialog.window

        if (data.is_force() == 1) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            close.visibility = View.GONE
        } else {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            close.visibility = View.VISIBLE
        }

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }

        // For a forced update any dismissal also finishes this activity. A regular update just
        // closes the dialog.
        dialog.setOnDismissListener {
            if (data.is_force() == 1) {
                dialog.dismiss()
                finish()
            } else {
                dialog.dismiss()
            }
        }

        // Swaps the button for the progress bar and starts the download. data.url must be non-null
        // here, or the !! throws on tap.
        ok.setOnClickListener {
            ok.visibility = View.GONE
            progress.visibility = View.VISIBLE
            download(data.url!!, progress)
        }
        close.setOnClickListener(MainActivityCheckUpdateDismissListener(dialog))
    }

    /**
     * Ensures an "appupdate" directory exists under external storage and downloads into it. The
     * file name is the URL text from its last '/' onward, so "a/b.apk" gives "/b.apk".
     * MainActivityDownloadCallback receives the activity, the progress bar and the URL to report
     * on.
     */
    private fun download(url: String, progress: ProgressBar) {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val path = externalStorageDirectory.absolutePath + File.separator + "appupdate"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        EasyHttp.downLoad(url)
            .savePath(path)
            .saveName(url.substring(url.lastIndexOf("/")))
            .execute(MainActivityDownloadCallback(this, progress, url))
    }

    /**
     * Internal so helper classes in this module, such as the download callback, can hand over the
     * finished file path for installation.
     */
    internal fun installApk(path: String) {
        InstallUtils.installAPK(this, path, MainActivityInstallCallback())
    }

    /**
     * Animation that rl_bg runs while greetState is 1. initStates and open start it on rl_bg and
     * clear it when greeting stops.
     */
    private var loadAnimation: ScaleAnimation? = null

    /**
     * Plays an SVGA animation from a remote URL in gif_sv. An empty path does nothing, and a
     * malformed URL is only printed. The result is dropped if the activity is already finishing
     * when parsing completes, and parse errors are ignored.
     */
    private fun startGif(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val parser = SVGAParser(this)
            try {
                parser.parse(URL(path), object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        if (isFinishing) return
                        val drawable = SVGADrawable(videoItem)
                        gif_sv.setImageDrawable(drawable)
                        gif_sv.startAnimation()
                    }
                    override fun onError() { }
                })
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * mHandler times out the one-to-one dialog. mGiftRunnable is a single shared instance so
     * removeCallbacks can cancel a pending exit animation. mLoopHandler posts on the main looper.
     */
    val mHandler: Handler = MainActivityHandler()
    private val mGiftRunnable = Runnable {
        startGiftOutAnim()
    }
    private var mLoopHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Slides the gift banner in and then, after the in-animation ends, waits 3000 ms before
     * starting the out-animation. Any pending exit is removed first, so a new gift during the wait
     * restarts the hold. Example: gift A at t=0 schedules its exit; gift B at t=1000 cancels that
     * exit, shows B's text and schedules a fresh 3000 ms hold after B's animation ends.
     */
    private fun startGiftInAnim(content: String) {
        ll_gift_tv.visibility = View.VISIBLE
        ll_gift_tv.clearAnimation()
        val animationToTop = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_in) as TranslateAnimation
        ll_gift_tv.animation = animationToTop
        animationToTop.start()
        tv_gift.text = content
        mLoopHandler!!.removeCallbacks(mGiftRunnable)
        animationToTop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) { }
            override fun onAnimationEnd(animation: Animation) {
                mLoopHandler!!.postDelayed(mGiftRunnable, 3000)
            }
            override fun onAnimationRepeat(animation: Animation) { }
        })
    }

    /**
     * Slides the banner out and sets it to GONE only once the animation ends, so it stays visible
     * during the slide.
     */
    private fun startGiftOutAnim() {
        ll_gift_tv.clearAnimation()
        val animationToTop = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_out)
        ll_gift_tv.animation = animationToTop
        animationToTop.start()
        animationToTop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) { }
            override fun onAnimationEnd(animation: Animation) {
                ll_gift_tv.visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation) { }
        })
    }

    /**
     * Fetches a user signature and logs into ProfileManager with the stored user id as a string,
     * the stored user name and data.userSig from the raw JSON reply. Failures are ignored, so no
     * login is attempted.
     */
    private fun initTim() {
        ApiRequest.obtain(this).getUserSig().execute(object : NetBack<Any>() {
            override fun onSuccess(data: Any?, json: String) {
                ProfileManager.getInstance().login(
                    java.lang.String.valueOf(SP.getUserId()),
                    SP.get().getString("USER_NAME_NORVEBEX"),
                    Json.parse(json).getJSONObject("data")?.getString("userSig"),
                    MainActivityInitTimCallback()
                )
            }
            override fun onError(response: Response<String>?, e: Exception?) {

            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                for(i in grantResults) {
                }
            }
        }
    }

    /**
     * Asks for location permission. When granted, getLocation runs on a background pool. When
     * denied, the no-argument showDialog opens the location-settings prompt, not the greet dialog
     * overload that takes a message.
     */
    private fun initLocation() {
        PermissionUtils
            .permission(PermissionConstants.LOCATION)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    getLocation()
                }
                override fun onDenied() {
                    showDialog()
                }
            })
            .request()
    }

    /**
     * Hands the location lookup to ThreadUtil.POOL via MainActivityLocationRunnable, so this call
     * returns immediately and the main thread is not blocked.
     */
    fun getLocation() {
        ThreadUtil.POOL.submit(MainActivityLocationRunnable(this))
    }

    /**
     * Reports coordinates as strings. The safe call means nothing is sent when postReportLocation
     * returns null.
     */
    fun postLocation(longitude: String, latitude: String) {
        ApiRequest.obtain(this).postReportLocation(longitude, latitude)?.execute(MainActivityPostLocationCallback())
    }

    var latitude:Double = 0.0
    var longitude:Double = 0.0

    /**
     * Prompts the user to turn on location. OK first dismisses the dialog, then opens the system
     * location source settings. Close and any dismissal go through the listener classes built with
     * this dialog.
     */
    fun showDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_location_dialog, null)
        val close: ImageView = view.findViewById(R.id.frequency_close)!!
        val ok: TextView = view.findViewById(R.id.frequency_ok)!!
        val dialog = builder.create()
        val window = dialog.window


        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }

        dialog.setOnDismissListener(MainActivityDialogOnDismissListener(dialog))

        ok.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
        close.setOnClickListener(MainActivityDialogDismissListener(dialog))
    }

    /**
     * Stops CallService, clears the static instance and removes this activity's
     * private-conversation observer. The process is killed only when the double back press set
     * mExit.
     */
    override fun onDestroy() {
        super.onDestroy()
        CallService.stop(this)
        mainActivity = null
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this)
        if (mExit) {
            exitProcess(0)
        }
    }

    /**
     * Pairs with the registration in onResume, so the receiver only gets broadcasts while this
     * activity is in the foreground. Broadcasts sent while it is paused are not delivered here.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    /**
     * Asks the server whether the user may greet and shows ll_main_layout5 when data.hasGreetPower
     * is 1, hiding it for any other value. A null body, a non-zero code or a failed call leaves
     * the view as it was.
     */
    private fun initLimit() {
        val params = HashMap<String, Any>()
        val headers = HashMap<String, Any>()
        RetrofitHelper.getApi().greet(params, headers)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) { }
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
                ) {
                    val data = response.body()
                    if (data != null) {
                        val json = JSONObject(data.string())
                        val code = json.getInt("code")
                        if (code == 0) {
                            val jsonData = json.getJSONObject("data")
                            if (jsonData.getInt("hasGreetPower") == 1) {
                                ll_main_layout5.visibility = View.VISIBLE
                            } else {
                                ll_main_layout5.visibility = View.GONE
                            }
                        }
                    }
                }
        })
    }

    /**
     * Shows ll_main_layout5, then syncs the greet button with the server. A greetState of 0 stops
     * the pulse, and 1 restarts it with the "greeting" label. Any other value leaves greetState
     * unchanged, and parsing errors are only printed.
     */
    private fun initStates() {
        val params = HashMap<String, Any>()
        val headers = HashMap<String, Any>()
        RetrofitHelper.getApi().query(params, headers)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) { }
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
                ) {
                    ll_main_layout5.visibility = View.VISIBLE
                    val data = response.body()
                    if (data != null) {
                        try {
                            val json = JSONObject(data.string())
                            val code = json.getInt("code")
                            if (code == 0) {
                                val jsonData = json.getJSONObject("data")
                                if (jsonData.getInt("greetState") == 0) {
                                    greetState = 0
                                    tv_greet.text = "闪聊"
                                    rl_bg.clearAnimation()
                                } else if (jsonData.getInt("greetState") == 1) {
                                    tv_greet.text = "打招呼中..."
                                    greetState = 1
                                    rl_bg.startAnimation(loadAnimation)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * detailDialog and oneDialog are kept as fields so a second broadcast can see that a dialog is
     * already showing. dismissTime is 30000 ms, after which each dialog closes itself.
     */
    private var detailDialog: AlertDialog? = null
    internal var oneDialog: AlertDialog? = null
    private val dismissTime: Long = 30000
    val mDetailHandler: Handler = MainActivityDetailHandler()
    private var mDetailTimeRunnable: Runnable? = null

    /**
     * Every action must carry a "message" extra for the popups, and the intent itself must be
     * non-null. For gifts the message is JSON whose "data" field is itself a JSON string holding
     * "content" and "cartoonUrl", so it is parsed twice. One-to-one requests are shown only while
     * tab 1 is current. "toVideo" and "toNear" switch to tabs 1 and 2.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val message = intent!!.getStringExtra("message")
            if (intent.action == MyConstants.oneToOne) {
                if (index == 1) {
                    showOneToOneDialog(message!!)
                }
            } else
            if (intent.action == MyConstants.gift) {
                val string = JSONObject(JSONObject(message).getString("data")).getString("content")
                val cartoonUrl = JSONObject(JSONObject(message).getString("data")).getString("cartoonUrl")
                startGif(cartoonUrl)
                startGiftInAnim(string)
            } else
            if (intent.action == MyConstants.detail) {
                showDetailDialog(message!!)
            } else
            if (intent.action == "toVideo") {
                index = 1
                selectTab(index)
            } else
            if (intent.action == "toNear") {
                index = 2
                selectTab(index)
            }
        }
    }

    /**
     * Auto-dismiss task of the current one-to-one dialog. It is replaced each time a new dialog is
     * built.
     */
    private var timeRunnable: Runnable? = null

    /**
     * Shows a user card from the nested "data" JSON and returns early while a previous card is
     * still visible. Every key read below must be present, including ones not displayed, or
     * getString throws before the dialog is built. The card cannot be cancelled by touch or back;
     * it closes through its buttons or the 30-second timer.
     */
    private fun showDetailDialog(message: String) {
        if (detailDialog != null) {
            if (detailDialog!!.isShowing) return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_detail_dialog, null)
        val headIv: ImageView = view.findViewById(R.id.head_iv)!!
        val type: TextView = view.findViewById(R.id.userNickname)!!
        val userProfession: TextView = view.findViewById(R.id.userProfession)!!
        val userCity: TextView = view.findViewById(R.id.userCity)!!
        val userDistance: TextView = view.findViewById(R.id.userDistance)!!
        val next: View = view.findViewById(R.id.next)!!
        val look: View = view.findViewById(R.id.look)!!

        val jsonObject = JSONObject(JSONObject(message).getString("data"))
        val userId = jsonObject.getString("userId")
        val roomId = jsonObject.getString("roomId")
        val userAvatar = jsonObject.getString("userAvatar")
        val userNickname = jsonObject.getString("userNickname")
        val userSex = jsonObject.getString("userProfession")
        val userCity0 = jsonObject.getString("userCity")
        val userDistance0 = jsonObject.getString("userDistance")
        val roomGold = jsonObject.getString("roomGold")
        val toUserId = jsonObject.getString("toUserId")

        val apply = ImageHelper.loadRCImage(this@MainActivity, userAvatar)
        if (apply != null) {
            apply.into(headIv)
        }
        type.text = userNickname
        userProfession.text = userSex
        userCity.text = userCity0
        userDistance.text = userDistance0


        detailDialog = builder.create()
        val window = detailDialog!!.window

        detailDialog!!.setCanceledOnTouchOutside(false)
        detailDialog!!.setCancelable(false)

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            detailDialog!!.show()
            window.setContentView(view)
        }

        // The runnable is assigned further down in this method, before any dismissal can happen,
        // so the !! holds. Removing it keeps the timer from acting on a later dialog.
        detailDialog!!.setOnDismissListener {
            mDetailHandler.removeCallbacks(mDetailTimeRunnable!!)
            detailDialog!!.dismiss()
        }

        next.setOnClickListener {
            detailDialog!!.dismiss()
        }

        // Closes the card before opening the profile screen for the userId read from the message.
        look.setOnClickListener {
            detailDialog!!.dismiss()
            UserDetailsActivity.open(this@MainActivity, userId)
        }

        // The timer checks isShowing again, because the user may already have closed this card.
        mDetailTimeRunnable = Runnable {
            if (detailDialog != null) {
                if (detailDialog!!.isShowing) {
                    detailDialog!!.dismiss()
                }
            }
        }

        mDetailHandler.postDelayed(mDetailTimeRunnable!!, dismissTime)
    }

    /**
     * Same structure as the detail card, plus the per-minute gold rate. Each dialog uses its own
     * handler and runnable, so cancelling one never cancels the other's timeout. The hang-up view
     * only dismisses. The answer view passes the room, user id, avatar and nickname to
     * OneToOneDialogClickListener.
     */
    private fun showOneToOneDialog(message: String) {
        if (oneDialog != null) {
            if (oneDialog!!.isShowing) return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_one_to_one_dialog, null)
        val headIv: ImageView = view.findViewById(R.id.head_iv)!!
        val type: TextView = view.findViewById(R.id.userNickname)!!
        val userProfession: TextView = view.findViewById(R.id.userProfession)!!
        val userCity: TextView = view.findViewById(R.id.userCity)!!
        val userDistance: TextView = view.findViewById(R.id.userDistance)!!
        val gold: TextView = view.findViewById(R.id.roomGold)!!
        val next: View = view.findViewById(R.id.hung_down)!!
        val look: View = view.findViewById(R.id.hung_up)!!

        val jsonObject = JSONObject(JSONObject(message).getString("data"))
        val userId = jsonObject.getString("userId")
        val roomId = jsonObject.getString("roomId")
        val userAvatar = jsonObject.getString("userAvatar")
        val userNickname = jsonObject.getString("userNickname")
        val userSex = jsonObject.getString("userProfession")
        val userCity0 = jsonObject.getString("userCity")
        val userDistance0 = jsonObject.getString("userDistance")
        val roomGold = jsonObject.getString("roomGold")
        val toUserId = jsonObject.getString("toUserId")

        val apply = ImageHelper.loadRCImage(this@MainActivity, userAvatar)
        if (apply != null) {
            apply.into(headIv)
        }
        type.text = userNickname
        userProfession.text = userSex
        userCity.text = userCity0
        userDistance.text = userDistance0
        gold.text = roomGold + "颜值币/分钟"


        oneDialog = builder.create()
        val window = oneDialog!!.window

        oneDialog!!.setCanceledOnTouchOutside(false)
        oneDialog!!.setCancelable(false)

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            oneDialog!!.show()
            window.setContentView(view)
        }

        // timeRunnable is set below, before the user can dismiss, so the !! holds when this
        // listener fires.
        oneDialog!!.setOnDismissListener {
            mHandler.removeCallbacks(timeRunnable!!)
            oneDialog!!.dismiss()
        }

        next.setOnClickListener {
            oneDialog!!.dismiss()
        }

        look.setOnClickListener(OneToOneDialogClickListener(this, roomId, userId, userAvatar, userNickname))

        timeRunnable = Runnable {
            if (oneDialog != null) {
                if (oneDialog!!.isShowing) {
                    oneDialog!!.dismiss()
                }
            }
        }

        mHandler.postDelayed(timeRunnable!!, dismissTime)
    }

    /**
     * Clears any pending exit flag and starts CallService. It then registers the receiver for the
     * five actions as not exported, so broadcasts from other apps are not delivered to it.
     */
    override fun onResume() {
        super.onResume()
        mExit = false
        CallService.start(this)
        val filter = IntentFilter()
        filter.addAction(MyConstants.oneToOne)
        filter.addAction(MyConstants.gift)
        filter.addAction(MyConstants.detail)
        filter.addAction("toVideo")
        filter.addAction("toNear")
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * view_placeholder takes the status bar height because the bar is transparent. A long press on
     * the publish button vibrates for 50 ms and lets fl_main_parent move it. The long press
     * returns false, so it is not consumed and the view can still deliver its click on release.
     */
    private fun initView() {
        view_placeholder.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_publish.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                // Does nothing until tab 0 has been opened, because mFMFragment is created lazily.
                mFMFragment?.showPublish(v)
            }
        })
        iv_publish?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                VibrateUtils.vibrate(50)
                fl_main_parent.setPublishCanMove(true)
                return false
            }
        })
        ll_main_layout5.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                // Help page host follows the API environment
                val url = if ("https://api.prod.example" == "http://api.test.example") {
                    "http://pages.test.example/chat/push?x-sessionId=" + SP.getToken()
                } else {
                    "https://pages.prod.example/chat/push?x-sessionId=" + SP.getToken()
                }
                // The session token travels as a query parameter, so the page sees the current
                // token at click time.
                WebActivity.open(this@MainActivity, "", url)
            }
        })
        // The invite page URL is built with Token.getToken(), not SP.getToken() as in the help
        // page above, and the title is passed explicitly.
        iv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WebActivity.open(
                    this@MainActivity,
                    "邀请好友得会员",
                    "https://pages.prod.example/share/index?x-sessionId=" + Token.getToken()
                )
            }
        })
    }

    /**
     * Sends the requested greet state and applies the server's answer. On code 0, data.greetState
     * "0" turns greeting off and any other string turns it on, with a toast each way. Code 40009
     * and any other code flip greetState and show the message, as a dialog for 40009 and as a
     * toast otherwise. Example: greetState 0 with a 40009 reply gives greetState 1 plus the
     * dialog.
     */
    private fun open(state: Int) {
        val params = HashMap<String, Any>()
        RetrofitHelper.getApi().open(state.toString(), params)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) { }
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
                ) {
                    val data = response.body()
                    if (data != null) {
                        try {
                            val json = JSONObject(data.string())
                            val code = json.getInt("code")
                            val message = json.getString("message")
                            when (code) {
                                0 -> {
                                    val jsonData = json.getJSONObject("data")
                                    if (jsonData.getString("greetState") == "0") {
                                        ToastUtils.showShort("已关闭闪聊匹配")
                                        greetState = 0
                                        tv_greet.text = "闪聊"
                                        rl_bg.clearAnimation()
                                    } else {
                                        ToastUtils.showShort("正在匹配用户并且打招呼中...\n您可以点击闪聊按钮选择关闭")
                                        greetState = 1
                                        tv_greet.text = "打招呼中..."
                                        rl_bg.startAnimation(loadAnimation)
                                    }
                                }
                                40009 -> {
                                    greetState = if (greetState == 0) {
                                        1
                                    } else {
                                        0
                                    }
                                    showDialog(message)
                                }
                                else -> {
                                    greetState = if (greetState == 0) {
                                        1
                                    } else {
                                        0
                                    }
                                    ToastUtils.showShort(message)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * greetState: 0 when idle, 1 while matching and greeting, mirrored by tv_greet's text and the
     * rl_bg pulse.
     */
    private var greetState = 0
    /**
     * Overload taking the server message as its title. Here dialog.setContentView is called after
     * show(), so the inflated view replaces the default content. The pay button is handed to
     * MainActivityGreetClickListener together with this dialog.
     */
    private fun showDialog(message: String) {
        val view = layoutInflater.inflate(R.layout.view_show_shan, null)
        val dialog = AlertDialog.Builder(this).create()
        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        }

        dialog.show()
        dialog.setContentView(view)
        val close = view.findViewById<ImageView>(R.id.close)!!
        val ok = view.findViewById<TextView>(R.id.tv_pay)!!
        val title = view.findViewById<TextView>(R.id.tv_title)!!
        title.text = message

        close.setOnClickListener(MainActivityAlertDismissListener(dialog))

        ok.setOnClickListener(MainActivityGreetClickListener(this, dialog))
    }

    /**
     * Internal so classes elsewhere in the module can start the recharge flow. The sheet opens
     * only when the reply has code 0 and a non-null package list. Failures are ignored.
     */
    internal fun initMoney() {
        val params = HashMap<String, Any>()
        RetrofitHelper.getApi().goldPackage(params)
            .enqueue(object : Callback<RechargeEntity> {
                override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {}
                override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                    val entity = response.body()
                    if (entity != null) {
                        if (entity.code == 0) {
                            val data = entity.data
                            if (data != null) {
                                getDialog(data)
                            }
                        }
                    }
                }
            })
    }

    private var adapter: RechargeAdapter? = null
    /**
     * Lists gold packages in a non-scrolling list. The sheet's height is one row more than the
     * list, so every row stays visible without scrolling. Example: 4 packages with x120 resolving
     * to 120 px give (4+1)*120 = 600 px. The dimension is truncated to Int before multiplying, and
     * the default sheet children are removed so only this view remains.
     */
    private fun getDialog(list: ArrayList<RechargeEntity.DataBean>) {
        val view = View.inflate(this, R.layout.view_recharge, null)
        val recycler = view.findViewById<RecyclerView>(R.id.rv_recharge_list)!!
        val tv_balance = view.findViewById<TextView>(R.id.tv_balance)!!
        tv_balance.text = ""

        adapter = RechargeAdapter(list)



        recycler.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        recycler.addItemDecoration(
            LinearLayoutItemDecoration(
                RecyclerView.VERTICAL,
                0
            )
        )
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.adapter = adapter

        // Must run after adapter is assigned above; with a null adapter the safe call would attach
        // no listener.
        onItemChildClick()

        val sheet = QMUIBottomSheet(this)
        val rootView: QMUIBottomSheetRootLayout = sheet.rootView
        rootView.removeAllViews()
        sheet.addContentView(view)
        rootView.layoutParams.height = (list.size + 1) * resources.getDimension(R.dimen.x120).toInt()
        sheet.show()
    }

    /**
     * Reads the tapped bean from the adapter's own data at that position and opens the pay dialog
     * with its price and package id.
     */
    private fun onItemChildClick() {
        adapter?.setOnItemChildClickListener { adapter, _, position ->
            val entity = adapter.data[position] as RechargeEntity.DataBean
            showPayDialog(entity.price, entity.goldPackageId)
        }
    }

    /**
     * Kept as a field so ocOmpletePay and onPay can close the pay dialog when the presenter
     * reports back.
     */
    private var dialog: AlertDialog? = null
    /**
     * Payment choice codes: 1 calls payZfb, 2 calls payWx, 3 calls money. Each call passes the
     * same code as its second argument. payType starts at 1, so paying without tapping a row uses
     * 1. The dialog is non-cancelable and closes only through its close button or the presenter
     * callbacks.
     */
    private fun showPayDialog(price: Double, goldPackageId: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_pay, null)
        val zfbLayout: LinearLayout = view.findViewById(R.id.ll_pay_zfb)!!
        val wxLayout: LinearLayout = view.findViewById(R.id.ll_pay_wx)!!
        val walletLayout: LinearLayout = view.findViewById(R.id.ll_pay_wallet)!!
        val moneyTv: TextView = view.findViewById(R.id.tv_pay_money)!!
        val zfbSelect: ImageView = view.findViewById(R.id.iv_pay_zfb)!!
        val wxSelect: ImageView = view.findViewById(R.id.iv_pay_wx)!!
        val walletSelect: ImageView = view.findViewById(R.id.iv_pay_wallet)!!
        val colse: ImageView = view.findViewById(R.id.pay_close)!!
        val pay: TextView = view.findViewById(R.id.tv_pay)!!
        moneyTv.text = "￥$price"
        // Ref.IntRef is a mutable box shared by the row listeners and the pay button. A tap on a
        // row is read by a later tap on pay.
        val payType = Ref.IntRef()
        payType.element = 1

        builder.setCancelable(false)
        dialog = builder.create()

        val window = dialog?.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog?.show()
            window.setContentView(view)
        }

        dialog?.setOnDismissListener {
            dialog?.dismiss()
        }

        zfbLayout.setOnClickListener {
            payType.element = 1
            zfbSelect.isSelected = true
            wxSelect.isSelected = false
            walletSelect.isSelected = false
        }

        wxLayout.setOnClickListener {
            payType.element = 2
            zfbSelect.isSelected = false
            wxSelect.isSelected = true
            walletSelect.isSelected = false
        }

        walletLayout.setOnClickListener {
            payType.element = 3
            zfbSelect.isSelected = false
            wxSelect.isSelected = false
            walletSelect.isSelected = true
        }

        colse.setOnClickListener(MainActivityPayDismissListener(dialog!!))

        pay.setOnClickListener {
            when (payType.element) {
                1 -> {
                    presenter?.payZfb(goldPackageId, 1)
                }
                2 -> {
                    presenter?.payWx(goldPackageId, 2)
                }
                3 -> {
                    presenter?.money(goldPackageId, 3)
                }
            }
        }
    }
    /**
     * At most one loading dialog is tracked here. onProgress and onInit close it.
     */
    var mQMUITipDialog: QMUITipDialog? = null
    /**
     * runOnUiThread lets the presenter report from any thread.
     */
    override fun onToast(msg: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                showToast(msg)
            }
        })
    }
    /**
     * Always dismisses the current loading dialog first, so repeated true calls never stack
     * dialogs. False only closes it.
     */
    override fun onProgress(b: Boolean) {
        runOnUiThread(object : Runnable {
            override fun run() {
                mQMUITipDialog?.dismiss()
                if (b) mQMUITipDialog = TipDialogUtil.showLoading(this@MainActivity)
                else mQMUITipDialog?.dismiss()
            }
        })
    }
    /**
     * Closes the popup and the pay dialog if they are showing, then asks the presenter to reload
     * the wallet.
     */
    override fun ocOmpletePay() {
        if (popupWindow?.isShowing == true) popupWindow?.dismiss()
        if (dialog?.isShowing == true) dialog?.dismiss()
        presenter?.getWallet()
    }
    /**
     * Closes the pay dialog and asks whether payment went through. The local val dialog shadows
     * the field, so the listeners below close this confirmation, not the pay dialog. Only the
     * ll_isok_layout button refreshes the wallet; the other just closes.
     */
    override fun onPay() {
        if (popupWindow?.isShowing == true) popupWindow?.dismiss()
        if (dialog?.isShowing == true) dialog?.dismiss()
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_isok, null)
        val isZfb: TextView = view.findViewById(R.id.ll_isok_layout)!!
        val isWx: TextView = view.findViewById(R.id.ll_isno_layout)!!


        builder.setCancelable(false)
        val dialog = builder.create()
        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }

        isZfb.setOnClickListener {
            presenter?.getWallet()
            dialog.dismiss()
        }

        isWx.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Wallet data has arrived, so only the loading dialog is closed here.
     */
    override fun onInit(data: MoneyEntity.DataBean) {
        mQMUITipDialog?.dismiss()
    }

    /**
     * Badge rules: above 99 shows "99+", 0 hides the badge, anything else shows the number.
     * Examples: 150 gives "99+", 7 gives "7".
     */
    override fun onCountChanged(i: Int) {
        if (i > 99) {
            tv_msg_unread_sum.text = "99+"
            tv_msg_unread_sum.visibility = View.VISIBLE
        } else if (i == 0) {
            tv_msg_unread_sum.visibility = View.GONE
        } else {
            tv_msg_unread_sum.text = i.toString()
            tv_msg_unread_sum.visibility = View.VISIBLE
        }
    }

    /**
     * When a notification tap stored "1", this opens the private conversation whose id and name
     * were stored with it. Any exception is logged instead of breaking onCreate.
     */
    private fun checkNotifyMsgLaunch() {
        try {
            val notifyMessageOpen = SP.get().getString("NOTIFY_MESSAGE_OPEN")
            if (!TextUtils.isEmpty(notifyMessageOpen) and (notifyMessageOpen == "1")) {
                //重置一下，防止每次进入都有这个
                SP.get().put("NOTIFY_MESSAGE_OPEN","0")
                RongIM.getInstance().startConversation(
                    this,
                    Conversation.ConversationType.PRIVATE,
                    SP.get().getString("NOTIFY_MESSAGE_OPEN_RY_ID"),
                    SP.get().getString("NOTIFY_MESSAGE_OPEN_RY_NAME")
                )
            }
        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
        }
    }

    /**
     * Registers the update checker only in debug builds.
     */
    private fun pgyCheckUpdate() {
        if (AppUtils.isAppDebug()) {
            PgyUpdateManager.Builder().register()
        }
    }

    /**
     * The activity itself observes PRIVATE unread counts through onCountChanged. A separate
     * anonymous observer watches SYSTEM conversations and sets tv_sys_msg_unread_sum to GONE on
     * every change.
     */
    private fun initRongIm() {
        RongIM.getInstance().addUnReadMessageCountChangedObserver(
            this,
            Conversation.ConversationType.PRIVATE
        )
        RongIM.getInstance().addUnReadMessageCountChangedObserver(object : IUnReadMessageObserver {
            override fun onCountChanged(p0: Int) {
                if (p0 > 0) {
                    tv_sys_msg_unread_sum.visibility = View.GONE
                } else {
                    tv_sys_msg_unread_sum.visibility = View.GONE
                }
            }
        }, Conversation.ConversationType.SYSTEM)
    }

    /**
     * Shows the first-run guide only while "IS_SHOWED_GUIDE_1" is empty in the disk cache.
     * Position 0 advances. Position 1 marks guide 1 as seen and hides the overlay. Positions 2 to
     * 4, which checkFmPageShowGuide later advances into, call next and store "2" under
     * "IS_SHOWED_GUIDE_2". Only emptiness of these keys is ever checked, so any stored value
     * suppresses a guide.
     */
    private fun checkHomePageShowGuide() {
        val mFirstHomeGuide = CacheDiskUtils.getInstance().getString("IS_SHOWED_GUIDE_1")
        if (TextUtils.isEmpty(mFirstHomeGuide)) {
            mUseGuideUtil = UseGuideUtil.create(this)
            mUseGuideUtil?.show()
                ?.setOnClickListener(object : OnDelayClickListener() {
                    override fun onDelayClick(v: View) {
                        val currentPosition = mUseGuideUtil?.getCurrentPosition()
                        when (currentPosition) {
                            0 -> {
                                mUseGuideUtil?.next()
                            }
                            1 -> {
                                CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_1", "1")
                                mUseGuideUtil?.setVisibility(View.GONE)
                            }
                            2 -> {
                                mUseGuideUtil?.next()
                                CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "2")
                            }
                            3 -> {
                                mUseGuideUtil?.next()
                                CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "2")
                            }
                            4 -> {
                                mUseGuideUtil?.next()
                                CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "2")
                            }
                        }
                    }
                })
        }
    }

    /**
     * Runs on every selection of tab 0. If a guide object exists this session, it is shown again
     * and advanced. Otherwise a new one starting at position 2 is created, but only while
     * "IS_SHOWED_GUIDE_2" is empty. On a first launch, the guide created by checkHomePageShowGuide
     * in onCreate is advanced once by the selectTab(0) that follows it.
     */
    private fun checkFmPageShowGuide() {
        if (mUseGuideUtil != null) {
            mUseGuideUtil?.setVisibility(View.VISIBLE)
            mUseGuideUtil?.next()
        } else {
            val mFirstFmGuide = CacheDiskUtils.getInstance().getString("IS_SHOWED_GUIDE_2")
            if (TextUtils.isEmpty(mFirstFmGuide)) {
                mUseGuideUtil = UseGuideUtil.create(this)
                mUseGuideUtil?.show()
                    ?.setCurrentPosition(2)
                    ?.setOnClickListener(object : OnDelayClickListener() {
                        override fun onDelayClick(v: View) {
                            val currentPosition = mUseGuideUtil?.getCurrentPosition()
                            when (currentPosition) {
                                2 -> {
                                    mUseGuideUtil?.next()
                                    CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "1")
                                }
                                3 -> {
                                    mUseGuideUtil?.next()
                                    CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "1")
                                }
                                4 -> {
                                    mUseGuideUtil?.next()
                                    CacheDiskUtils.getInstance().put("IS_SHOWED_GUIDE_2", "1")
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Runs the hello flow only when "isHello" is exactly "NO" and the user is not a girl. A
     * missing key reads as "" and stops here. showHelloDialog stores "YES", so the dialog does not
     * return until something writes "NO" again.
     */
    fun checkSayHi() {
        if (SP.get().getString("isHello", "") != "NO") return
        if (SP.isGirl()) return
        onHello()
    }
    /**
     * A reply whose inner data is null throws at the !!. Errors are ignored.
     */
    fun onHello() {
        ApiRequest.obtain(this).getHello().execute(object : NetBack<HelloEntity>(){
            override fun onSuccess(data: HelloEntity?, json: String) {
                if (data != null) {
                    Log.i("==TAG", json)
                    showHelloDialog(data.data!!)
                }
            }
            override fun onError(response: Response<String>?, e: Exception?) {

            }
        })
    }
    /**
     * Returns before building anything when greetUsers is null. The users are laid out in a
     * 3-column grid spaced by the x40 dimension. "isHello" becomes "YES" before the dialog shows,
     * so it counts as seen even if the window is null and nothing appears.
     */
    private fun showHelloDialog(data: HelloEntity.DataBean) {
        val greetUsers = data.greetUsers ?: return
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_hello, null)
        val colse: ImageView = view.findViewById(R.id.pay_close)!!
        val ok: TextView = view.findViewById(R.id.tv_hello)!!
        val mRecyclerView: RecyclerView = view.findViewById(R.id.rv_hello_recycler)!!
        val adapter = HelloAdapter(greetUsers)
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x40), false))
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter = adapter

        adapter.setOnItemChildClickListener(MainActivityHelloItemClickListener(adapter))
        SP.get().put("isHello", "YES")

        val dialog = builder.create()
        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener(MainActivityHelloOnDismissListener(dialog))
        ok.setOnClickListener(MainActivityHelloSendClickListener(greetUsers, data, dialog))
        colse.setOnClickListener(MainActivityHelloDismissListener(dialog))
    }

    /**
     * Hides every added fragment, creates and adds the chosen one to fl_main on first use, then
     * shows it. Each fragment is therefore added once and only toggled later. A position outside 0
     * to 4 hides everything and shows nothing.
     */
    fun showFragment(position: Int) {
        mFragments.forEach {
            FragmentUtils.hide(it)
        }
        when(position) {
            0 -> {
                if (mFMFragment == null) {
                    mFMFragment = FMFragment()
                    mFragments.add(mFMFragment!!)
                    FragmentUtils.add(
                        supportFragmentManager,
                        mFMFragment!!,
                        R.id.fl_main
                    )
                }
                FragmentUtils.show(mFMFragment!!)
                onPageBaidu(position)
            }
            1 -> {
                if (mChatFragment == null) {
                    mChatFragment = ChatFragment()
                    mFragments.add(mChatFragment!!)
                    FragmentUtils.add(
                        supportFragmentManager,
                        mChatFragment!!,
                        R.id.fl_main
                    )
                }
                FragmentUtils.show(mChatFragment!!)
                onPageBaidu(position)
            }
            2 -> {
                //获取附近的用户
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment()
                    mFragments.add(mHomeFragment!!)
                    FragmentUtils.add(
                        supportFragmentManager,
                        mHomeFragment!!,
                        R.id.fl_main
                    )
                }
                FragmentUtils.show(mHomeFragment!!)
                onPageBaidu(position)
            }
            3 -> {
                if (mImFragment == null) {
                    mImFragment = ImFragment()
                    mFragments.add(mImFragment!!)
                    FragmentUtils.add(
                        supportFragmentManager,
                        mImFragment!!,
                        R.id.fl_main
                    )
                }
                FragmentUtils.show(mImFragment!!)
                onPageBaidu(position)
            }
            4 -> {
                if (mMeFragment == null) {
                    mMeFragment = MeFragment()
                    mFragments.add(mMeFragment!!)
                    FragmentUtils.add(
                        supportFragmentManager,
                        mMeFragment!!,
                        R.id.fl_main
                    )
                }
                FragmentUtils.show(mMeFragment!!)
                onPageBaidu(position)
            }
        }
    }

    /**
     * Index of the current tab, written only by selectTab and the receiver. The receiver reads it
     * to allow one-to-one popups only on tab 1.
     */
    private var index: Int = 0
    /**
     * Stores the index, switches fragments and shows the publish button only on tab 0. It
     * highlights one icon and label with _FF6E69 and sets the others to app_38. Tab to view pairs:
     * 0 is img2/text2, 1 is img/text, 2 is img1/text1, 3 is img3/text3, 4 is img4/text4.
     * tv_main_text is rewritten each time, and tab 0 also runs the guide check.
     */
    private fun selectTab(position: Int) {
        index = position
        showFragment(position)
        iv_publish.visibility = View.GONE
        val type: Int = SP.get().getInt("USER_SEX_NORVEBEX")
        when (position) {
            0 -> {
                iv_publish.visibility = View.VISIBLE
                iv_main_img2.setImageResource(R.mipmap.main_tab_tribe_select)
                if (type == 1) {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                } else {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                }
                iv_main_img1.setImageResource(R.mipmap.ic_main_tab_fj)
                iv_main_img3.setImageResource(R.mipmap.main_tab_msg)
                iv_main_img4.setImageResource(R.mipmap.main_tab_my)

                tv_main_text2.setTextColor(ColorUtils.getColor(R.color._FF6E69))
                tv_main_text1.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text3.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text4.setTextColor(ColorUtils.getColor(R.color.app_38))
                checkFmPageShowGuide()
            }
            1 -> {
                iv_main_img2.setImageResource(R.mipmap.main_tab_tribe)
                if (type == 1) {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat_select)
                    tv_main_text.text = "视频"
                } else {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat_select)
                    tv_main_text.text = "视频"
                }
                iv_main_img1.setImageResource(R.mipmap.ic_main_tab_fj)
                iv_main_img3.setImageResource(R.mipmap.main_tab_msg)
                iv_main_img4.setImageResource(R.mipmap.main_tab_my)


                tv_main_text1.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text.setTextColor(ColorUtils.getColor(R.color._FF6E69))
                tv_main_text2.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text3.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text4.setTextColor(ColorUtils.getColor(R.color.app_38))
            }
            2 -> {
                iv_main_img2.setImageResource(R.mipmap.main_tab_tribe)
                if (type == 1) {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                } else {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                }
                iv_main_img1.setImageResource(R.mipmap.ic_main_tab_fj_select)
                iv_main_img3.setImageResource(R.mipmap.main_tab_msg)
                iv_main_img4.setImageResource(R.mipmap.main_tab_my)
                tv_main_text1.setTextColor(ColorUtils.getColor(R.color._FF6E69))
                tv_main_text2.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text3.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text4.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text.setTextColor(ColorUtils.getColor(R.color.app_38))
            }
            3 -> {
                iv_main_img2.setImageResource(R.mipmap.main_tab_tribe)
                if (type == 1) {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                } else {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                }
                iv_main_img1.setImageResource(R.mipmap.ic_main_tab_fj)
                iv_main_img3.setImageResource(R.mipmap.main_tab_msg_select)
                iv_main_img4.setImageResource(R.mipmap.main_tab_my)
                tv_main_text1.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text2.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text4.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text3.setTextColor(ColorUtils.getColor(R.color._FF6E69))
                tv_main_text.setTextColor(ColorUtils.getColor(R.color.app_38))
            }
            4 -> {
                iv_main_img2.setImageResource(R.mipmap.main_tab_tribe)
                if (type == 1) {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                } else {
                    iv_main_img.setImageResource(R.mipmap.main_tab_chat)
                    tv_main_text.text = "视频"
                }
                iv_main_img1.setImageResource(R.mipmap.ic_main_tab_fj)
                iv_main_img3.setImageResource(R.mipmap.main_tab_msg)
                iv_main_img4.setImageResource(R.mipmap.main_tab_my_select)
                tv_main_text1.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text2.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text3.setTextColor(ColorUtils.getColor(R.color.app_38))
                tv_main_text4.setTextColor(ColorUtils.getColor(R.color._FF6E69))
                tv_main_text.setTextColor(ColorUtils.getColor(R.color.app_38))
            }
        }
    }

    fun onPageBaidu(position: Int) {

    }

    /**
     * Counts calls that come less than 500 ms after the previous one. A larger gap resets the
     * count to 0. Once the count passes 10, every further quick call copies the token to the
     * clipboard with the current time as label. Example: the 11th quick tap in a row after the
     * first makes the count 11, copies the token, and later quick taps copy again. The gap is
     * always measured from the previous call, not from the streak's start.
     */
    fun copyToken() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - clickHomeTime < 500) {
            clickHomeSum++
            if (clickHomeSum > 10) {
                val systemService = getSystemService(Context.CLIPBOARD_SERVICE)
                (systemService as ClipboardManager).setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis().toString() + "", Token.getToken()))
                ToastUtils.showShort("TOKEN已复制")
            }
        } else {
            clickHomeSum = 0
        }
        clickHomeTime = currentTimeMillis
    }

}
