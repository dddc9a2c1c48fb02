/*
 * Connects Bugly's upgrade service to a custom upgrade dialog that shows download progress inline.
 * The init block turns off automatic checks, sets both listeners and then starts Bugly. When an
 * upgrade arrives, showUpgradeDialog runs one second later on ImMain.mainHandler, over
 * BaseApplication.currentActivity. Tapping update registers this instance as download listener, so
 * onReceive and onFailed drive the views the dialog stored. A completed download finishes every
 * activity one second later.
 */
package com.norvebex.wwh.utils

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.GuideActivity
import com.norvebex.wwh.base.BaseApplication
import com.norvebex.wwh.im.ImMain

class BuglyHelper(application: Application) : DownloadListener {
    var mAlertDialog: AlertDialog? = null

    /**
     * These views come from the latest dialog and are shared with the download callbacks; they
     * stay null until showUpgradeDialog runs, so events before that change nothing.
     */
    var progress: ProgressBar? = null
    var tv_progress: TextView? = null
    var ll_progress: LinearLayout? = null
    var update_ok: TextView? = null

    companion object {
        var buglyHelper: BuglyHelper? = null

        /**
         * The first call builds the instance, which also runs the Bugly setup; later calls return
         * the cached one and ignore their application argument.
         */
        fun init(application: Application): BuglyHelper {
            if (buglyHelper == null) {
                buglyHelper = BuglyHelper(application)
            }
            return buglyHelper!!
        }
    }

    init {
        // These settings and both listeners are assigned before Bugly.init below, so they are in
        // place when it starts.
        Beta.autoCheckUpgrade = false
        Beta.upgradeCheckPeriod = 1
        Beta.upgradeStateListener = object : UpgradeStateListener {

            override fun onUpgradeSuccess(p0: Boolean) {

            }

            override fun onUpgradeFailed(p0: Boolean) {

            }

            override fun onUpgradeNoVersion(p0: Boolean) {

            }

            override fun onUpgrading(p0: Boolean) {

            }

            override fun onDownloadCompleted(p0: Boolean) {
                ImMain.mainHandler.postDelayed({ AddActivityUtils.closeAll() }, 1000)
            }

        }
        Beta.upgradeListener = object : UpgradeListener {

            override fun onUpgrade( updateStatus:Int,updateInfo: UpgradeInfo?,b: Boolean,b1: Boolean) {
                // A null UpgradeInfo shows nothing.
                updateInfo?.let {
                    ImMain.mainHandler.postDelayed({ showUpgradeDialog(updateInfo) }, 1000)
                }
            }

        }
        // Debug builds use the debug app id with Bugly's debug flag on; release builds use the
        // release id with the flag off.
        Bugly.init(application, if (AppUtils.isAppDebug())"YOUR_BUGLY_DEBUG_APP_ID" else "YOUR_BUGLY_RELEASE_APP_ID", AppUtils.isAppDebug())
    }

    override fun onReceive(task: DownloadTask?) {
        // Progress is savedLength / totalLength * 100, truncated, so 512 of 2048 gives 25. A
        // totalLength of 0 makes the double division NaN or Infinity, which toInt maps to 0 or
        // Int.MAX_VALUE, and a null task throws.
        LogUtils.d((task!!.savedLength * 1.0 / task.totalLength * 100).toInt())
        val i = (task.savedLength * 1.0 / task.totalLength * 100).toInt()
        progress?.progress = i
        tv_progress?.text = "下载中...${i}%"
    }

    override fun onCompleted(task: DownloadTask?) {
    }

    override fun onFailed(task: DownloadTask?, code: Int, extMsg: String?) {
        update_ok?.visibility = View.VISIBLE
        update_ok?.text = "下载失败，点击重试"
        ll_progress?.visibility = View.GONE
        // This retry listener replaces the update listener and only restarts the download.
        update_ok?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                update_ok?.visibility = View.GONE
                ll_progress?.visibility = View.VISIBLE
                //开始下载
                Beta.startDownload()
            }
        })
    }

    private fun hideDialog() {
        LogUtils.d(BaseApplication.currentActivity?.javaClass?.name,GuideActivity::class.java.name)
        if (BaseApplication.currentActivity?.javaClass?.name == GuideActivity::class.java.name) {
            mAlertDialog?.dismiss()

        } else {
            mAlertDialog?.dismiss()
        }
    }

    internal fun showUpgradeDialog(upgradeInfo: UpgradeInfo) {
        // Nothing is shown when no activity is current. The dialog ignores back and outside taps,
        // so it is left through its buttons.
        BaseApplication.currentActivity?.let {
            val rootView = View.inflate(it, R.layout.view_update, null)
            mAlertDialog = AlertDialog.Builder(it).create()
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            mAlertDialog?.show()
            mAlertDialog?.window?.setContentView(rootView)
            val update_close = rootView.findViewById<ImageView>(R.id.update_close)
            val app_code = rootView.findViewById<TextView>(R.id.app_code)
            val tv_app_size = rootView.findViewById<TextView>(R.id.tv_app_size)
            val te_view_update_content = rootView.findViewById<TextView>(R.id.te_view_update_content)
            update_ok = rootView.findViewById<TextView>(R.id.update_ok)
            tv_progress = rootView.findViewById<TextView>(R.id.tv_progress)
            ll_progress = rootView.findViewById<LinearLayout>(R.id.ll_progress)
            progress = rootView.findViewById(R.id.progress)
            // The current version is a fixed literal; versionName and versionCode are joined with
            // no separator.
            app_code?.text = "当前版本：4.0.2108\n最新版本：${upgradeInfo.versionName}${upgradeInfo.versionCode}"
            te_view_update_content?.text = upgradeInfo.newFeature
            update_ok?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    update_close?.visibility = View.GONE
                    update_ok?.visibility = View.GONE
                    ll_progress?.visibility = View.VISIBLE
                    //开始更新
                    Beta.registerDownloadListener(this@BuglyHelper)
                    val task = Beta.startDownload()
                    LogUtils.d(task.status)
                    // The dialog reacts only when the task status is 1: type 2 finishes all
                    // activities, 1 and 3 dismiss it, and any other type leaves the progress
                    // showing.
                    if (task.status == 1) {
                        when (upgradeInfo.upgradeType) {
                            1 -> {
                                hideDialog()
                            }
                            2 -> {
                                // 强制更新：关闭全部页面
                                AddActivityUtils.closeAll()
                            }
                            3 -> {
                                hideDialog()
                            }
                        }
                    }
                }
            })
            update_close?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    hideDialog()
                }
            })
            // For type 2 this listener replaces the one above, so close finishes all activities
            // instead of dismissing.
            when (upgradeInfo.upgradeType) {
                2 -> {
                    // 强制更新：关闭按钮直接关闭全部页面
                    update_close?.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            AddActivityUtils.closeAll()
                        }
                    })
                }
                else -> {}
            }
        }
    }
}
