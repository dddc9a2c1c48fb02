/*
 * Runs a one-minute repeating "push" session for a room id while showing the user's own camera
 * preview. onCreate asks the server for a room id through openChatter and stores it in roomId.
 * Confirming the start dialog starts the chronometer, sends one push and schedules mGiftRunnable.
 * Confirming the end dialog stops both. isPush and isCancel are true only while a session runs:
 * isPush makes the back key ask before finishing, and isCancel makes onPause drop the pending push
 * and onResume restart it. onResume allocates the user's own video view and opens the camera into
 * it, and onPause recycles that view and closes the camera.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.callbase.model.TRTCCalling
import com.norvebex.wwh.callbase.model.impl.TRTCCallingImpl
import com.norvebex.wwh.video.videolayout.TRTCVideoLayout
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_quick_pair.*
import org.json.JSONObject

class QuickPairActivity : BaseActivity() {
    /**
     * Flipped by iv_handsfree, passed to setHandsFree, and mirrored in that button's selected
     * state.
     */
    private var isHandsFree = false
    /**
     * Starts false and is flipped on each change_iv click before being passed to switchCamera.
     */
    private var isCamare = false
    /**
     * Flipped before a dialog is chosen: true opens the start dialog and false opens the end
     * dialog. Closing or cancelling either dialog flips it back, so the next click opens the same
     * dialog again.
     */
    private var isQuick=false
    /**
     * Obtained when the activity object is constructed, before onCreate runs.
     */
    private var mTRTCCalling: TRTCCalling? = TRTCCallingImpl.sharedInstance(this)
    /**
     * Stays empty until openChatter succeeds with code 0, and push sends whatever value it holds
     * at that moment.
     */
    private var roomId=""
    /**
     * Set on start confirmation and cleared on end confirmation. It decides whether onPause
     * removes the repeating push and whether onResume restarts it.
     */
    private var isCancel=false
    override fun createView(): Int {
        return R.layout.activity_quick_pair
    }
    private var mLoopHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * 1 * 60000 ms is 60,000 ms, so pushes repeat once a minute.
     */
    private val time: Long = 1 * 60000L
    /**
     * Has the same lifespan as isCancel but is read only by onBackPressed.
     */
    private var isPush=false
    /**
     * Each run pushes and then re-posts itself, so one removeCallbacks call ends the whole chain.
     * If a session starts at t=0, pushes happen at 0 s, 60 s, 120 s and so on.
     */
    private var mGiftRunnable: Runnable = object : Runnable {
        override fun run() {
            push()
            mLoopHandler!!.postDelayed(this, time)
        }
    }
    companion object {
        fun open(context: Context) {
            val intent = Intent()
            intent.setClass(context, QuickPairActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView?.setHeader(null)
        /* 防止锁屏变黑 */
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        close.setOnClickListener { onBackPressed() }
        iv_handsfree.setOnClickListener {
            isHandsFree = !isHandsFree
            mTRTCCalling!!.setHandsFree(isHandsFree)
            iv_handsfree.setSelected(isHandsFree)
        }
        change_iv.setOnClickListener {
            isCamare=!isCamare
            mTRTCCalling!!.switchCamera(isCamare)
        }
        btn_quick.setOnClickListener {
            isQuick=!isQuick
            if(isQuick){
                showStartDialog()
            }else{
                showEndDialog()
            }


        }

        // A code of 0 means "data" holds a JSON string, which is parsed a second time to get
        // roomId. Any other code shows the response's "message" as a toast.
        ApiRequest.obtain().openChatter().execute(object :StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                Log.e("111","====${response!!.body()}")
                val json =  JSONObject(response.body())
                if(json.getInt("code")==0){
                    val json1 =  JSONObject(json.getString("data"))
                    roomId=json1.getString("roomId")
                }else{
                    ToastUtils.showShort(JSONObject(response.body()).getString("message"))
                }
            }

        })
    }

    private fun push(){
        ApiRequest.obtain().push(roomId)!!.execute(object :StringCallback(){
            override fun onSuccess(response: Response<String>) {
                Log.e("111","定时刷新${response.body()}")
            }

        })
    }

    /**
     * Outside touches cannot close the dialog, so it ends only through the close icon, the OK
     * button, or cancel by back key. Each of these except OK flips isQuick back.
     */
    private fun showStartDialog() {
        val builder = AlertDialog.Builder(this)
        val viewtTop = LayoutInflater.from(this).inflate(R.layout.view_start_dialog, null)
        val applyClose: ImageView = viewtTop.findViewById<ImageView>(R.id.apply_close)!!
        val applyOk: TextView = viewtTop.findViewById<TextView>(R.id.apply_ok)!!
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        var window: Window?
        if (dialog.window.also { window = it } != null) {
            window!!.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window!!.setContentView(viewtTop)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            isQuick=!isQuick
        }
        // The chronometer base is reset before start so the count begins at zero. One push is sent
        // at once, and the first repeat is posted one minute later.
        applyOk.setOnClickListener {
            dialog.dismiss()
            chronometer.base=SystemClock.elapsedRealtime()
            btn_quick.text="结束速配"
            chronometer.start()
            isCancel=true
            isPush=true
            push()
            mLoopHandler!!.postDelayed(mGiftRunnable, time)
        }
        applyClose.setOnClickListener {
            isQuick=!isQuick
            dialog.dismiss()
        }
    }


    /**
     * Mirrors showStartDialog, but its OK button ends the session.
     */
    private fun showEndDialog() {
        val builder = AlertDialog.Builder(this)
        val viewtTop = LayoutInflater.from(this).inflate(R.layout.view_end_dialog, null)
        val applyClose: ImageView = viewtTop.findViewById<ImageView>(R.id.apply_close)!!
        val applyOk: TextView = viewtTop.findViewById<TextView>(R.id.apply_ok)!!
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        var window: Window?
        if (dialog.window.also { window = it } != null) {
            window!!.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window!!.setContentView(viewtTop)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            isQuick=!isQuick
        }
        // Setting the base after stop makes the display read zero. Clearing both flags stops pause
        // and resume from rescheduling and lets back finish directly.
        applyOk.setOnClickListener {
            dialog.dismiss()
            btn_quick.text="开始速配"
            chronometer.stop()
            chronometer.base=SystemClock.elapsedRealtime()
            isPush=false
            isCancel=false
            mLoopHandler!!.removeCallbacks(mGiftRunnable)
        }
        applyClose.setOnClickListener {
            isQuick=!isQuick
            dialog.dismiss()
        }
    }

    /**
     * Finishes at once when no session runs; otherwise it asks for confirmation first.
     */
    override fun onBackPressed() {
        if(!isPush){
            finish()
        }else{
            showExitDialog()
        }
    }

    /**
     * Recycles the video view keyed by the user's id string and closes the camera. The pending
     * push is removed only during a session, because onResume reschedules it.
     */
    override fun onPause() {
        super.onPause()
        layout_manager.recyclerCloudViewView(SP.getUserId().toString())
        mTRTCCalling!!.closeCamera()
        if(isCancel){
            mLoopHandler!!.removeCallbacks(mGiftRunnable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoopHandler!!.removeCallbacks(mGiftRunnable)
    }

    /**
     * During a session this pushes at once and starts a fresh one-minute cycle. The own UserInfo
     * has an empty name and avatar, so addUserToManager sets a blank name and skips image loading.
     */
    override fun onResume() {
        super.onResume()
        if(isCancel){
            push()
            mLoopHandler!!.postDelayed(mGiftRunnable, time)
        }
        val userInfo = UserInfo()
        userInfo.userId = SP.getUserId().toString()
        userInfo.userName = ""
        userInfo.userAvatar= ""
        layout_manager.mySelfUserId=SP.getUserId().toString()
        val videoView: TRTCVideoLayout? = addUserToManager(userInfo)
        if (videoView != null) {
            videoView.videoAvailable=true
            mTRTCCalling!!.openCamera(true, videoView.getVideoView())
        }

    }

    /**
     * Makes the status bar transparent with light-mode icons and adjusts the top margin of the
     * first content child by the status bar height.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.subtractMarginTopEqualStatusBarHeight(this.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0));
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, true);
    }

    /**
     * Reuses the end-dialog layout. Confirming finishes the activity, and onDestroy then removes
     * any pending push.
     */
    private fun showExitDialog() {
        val builder = AlertDialog.Builder(this)
        val viewtTop = LayoutInflater.from(this).inflate(R.layout.view_end_dialog, null)
        val applyClose: ImageView = viewtTop.findViewById<ImageView>(R.id.apply_close)!!
        val applyOk: TextView = viewtTop.findViewById<TextView>(R.id.apply_ok)!!
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        var window: Window?
        if (dialog.window.also { window = it } != null) {
            window!!.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window!!.setContentView(viewtTop)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        applyOk.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        applyClose.setOnClickListener {
            dialog.dismiss()
        }
    }


    /**
     * Returns null when layout_manager allocates no view for the id, and onResume then skips
     * opening the camera. The avatar loads only when it is non-empty.
     */
    private fun addUserToManager(info: UserInfo): TRTCVideoLayout ?{
        val videoView: TRTCVideoLayout ? = layout_manager.allocCloudVideoView(info.userId)
        if (videoView != null) {
            videoView.userNameTv.text = info.userName
            if (!TextUtils.isEmpty(info.userAvatar)) {
                Glide.with(this@QuickPairActivity).load(info.userAvatar).into(videoView.headImg)
            }
        }
        return videoView
    }

    /**
     * Carries the id, name and avatar used to fill a video view.
     */
    class UserInfo: Serializable {
        var userId: String? = null
        var userName: String? = null
        var userAvatar: String? = null
    }
}
