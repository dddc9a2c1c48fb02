/*
 * Shows the status of a user's goddess verification and lets them pick a photo to start or restore
 * it. init() reads an integer status from SP and shows exactly one of four panels for the known
 * values. A photo picked through PictureUtil comes back in onActivityResult and goes to the
 * presenter together with the isFirst flag. The presenter reports through the Listener callbacks.
 * Those callbacks write a new status to SP and call init() again, so SP stays the only record of
 * which panel is showing.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.AuthenticationGoddessPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

class AuthenticationGoddessActivity : BaseActivity(), AuthenticationGoddessPresenter.Listener {
    /**
     * Set by init() from the stored status and sent with each upload. It is true after status -1
     * or 2 and false after status 4. Statuses 0, 1 and 3 leave it unchanged, so it keeps its
     * initial false on first load.
     */
    private var isFirst = false

    private var presenter: AuthenticationGoddessPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so views are present for any lookups the base
        // class does during its own onCreate.
        setContentView(R.layout.activity_authentication_goddess)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this@AuthenticationGoddessActivity, true, Color.BLACK)
        presenter = AuthenticationGoddessPresenter(this)
        init()
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            // Only tv_goddess1 and tv_goddess4 open the picker. tv_goddess2 and tv_goddess3 have a
            // click listener attached but no branch here, so their clicks do nothing.
            R.id.tv_goddess4, R.id.tv_goddess1 -> {
                PictureUtil.selectImage(this@AuthenticationGoddessActivity, 1)
            }
            R.id.iv_authentication_goddess_finish -> {
                finish()
            }
        }
    }

    override fun setListener() {
        // The close button uses the activity itself as its listener, while the four action texts
        // use mOnDelayClickListener.
        findViewById<ImageView>(R.id.iv_authentication_goddess_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goddess1)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_goddess2)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_goddess3)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_goddess4)!!.setOnClickListener(mOnDelayClickListener)
    }


    /**
     * Maps the SP status "REAL_GODDESS" to the visible panel, defaulting to 0 when the key is
     * missing. Statuses 0 and 3 show the in-review panel, 1 shows the success panel, 2 and 4 show
     * the failure panel with different tip text, and -1 shows the initial form. Any other value
     * matches no branch and leaves the visibilities as they were.
     */
    fun init() {

        when (SP.get().getInt("REAL_GODDESS", 0)) {
            0 -> {
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.GONE
                // The button is disabled while the review is pending, so a second submission
                // cannot be made from this panel.
                findViewById<TextView>(R.id.tv_goddess3)!!.isEnabled = false
                findViewById<TextView>(R.id.tv_goddess3)!!.text = "正在审核中"
            }
            1 -> {
                //审核成功
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.GONE
                findViewById<TextView>(R.id.tv_goddess2)!!.isEnabled = false
                findViewById<TextView>(R.id.tv_goddess2)!!.text = "已完成女神认证"
            }
            2 -> {
                //审核失败
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_authentication_fail_tips)!!.text = "你的认证未通过"
                findViewById<TextView>(R.id.tv_goddess4)!!.text = "上传本人照片，恢复认证"
                isFirst = true
            }
            3 -> {
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.GONE
                findViewById<TextView>(R.id.tv_goddess3)!!.isEnabled = false
                findViewById<TextView>(R.id.tv_goddess3)!!.text = "正在审核中"
            }
            4 -> {
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_authentication_fail_tips)!!.text = "你的相册中没有本人相片，你的认证已撤销"
                findViewById<TextView>(R.id.tv_goddess4)!!.text = "上传本人照片，恢复认证"
                isFirst = false
            }
            -1 -> {
                findViewById<LinearLayout>(R.id.authentication_goddess)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.authentication_goddess_audit)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_success)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.authentication_goddess_fail)!!.visibility = View.GONE
                isFirst = true
            }
        }
    }

    override fun onToast(msg: String) {
        // Presenter callbacks may arrive off the main thread, so every UI change here is posted to
        // the UI thread.
        runOnUiThread { showToast(msg) }
    }

    override fun onProgress(b: Boolean) {
        runOnUiThread { findViewById<ProgressBar>(R.id.loading)!!.visibility = if (b) View.VISIBLE else View.GONE }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base teardown, and the safe call covers a presenter
        // that was never created.
        presenter?.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                //形象认证
                if (resultCode == Activity.RESULT_OK) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (localMedia in selectList) {
                        // On Android Q and later the file is sent through androidQToPath instead
                        // of path. A null path on the chosen branch throws at the !! check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (PictureMimeType.isHasImage(localMedia.mimeType)) {
                                presenter?.displayImage(localMedia.androidQToPath!!, isFirst)
                                break
                            }
                        } else {
                            if (PictureMimeType.isHasImage(localMedia.mimeType)) {
                                presenter?.displayImage(localMedia.path!!, isFirst)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records status 0 and redraws, which switches the screen to the in-review panel.
     */
    override fun onGoddessApprove() {
        runOnUiThread {
            SP.get().put("REAL_GODDESS", 0)
            init()
        }
    }

    /**
     * Records status 3 and redraws. That also shows the in-review panel, and isFirst keeps
     * whatever value it had before.
     */
    override fun onRecoverGoddess() {
        runOnUiThread {
            SP.get().put("REAL_GODDESS", 3)
            init()
        }
    }

    companion object {

        /**
         * Starts the screen with a plain intent and no extras, because all of its state comes from
         * SP.
         */
        fun open(context: Activity) {
            context.startActivity(Intent(context, AuthenticationGoddessActivity::class.java))
        }
    }

}
