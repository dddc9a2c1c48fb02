/*
 * Shows the user's real-person verification screen and starts the next step from it. The integer
 * stored under REAL_STATUS in SP drives all of it: init() maps it to an image, texts and view
 * visibility, a tap on the main layout branches on the same key, and results from other screens or
 * from AuthenticationProgramPresenter write a new status and call init() again. In status 4 the
 * user picks a photo, which is sent to the presenter after a delay together with a local file made
 * from the stored USER_FACE image. Presenter callbacks switch to the UI thread before touching
 * views or the stored status.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.AuthenticationProgramPresenter
import com.norvebex.wwh.utils.DrawableToBitmapUtil
import com.norvebex.wwh.utils.StatusBarLightModeColor
import kotlinx.android.synthetic.main.activity_authentication.*

class AuthenticationActivity : BaseActivity(), AuthenticationProgramPresenter.Listener {

    companion object {
        /**
         * Takes an Activity rather than a Context and starts the screen with a plain explicit
         * intent carrying no extras.
         */
        fun open(context: Activity) {
            context.startActivity(Intent(context, AuthenticationActivity::class.java))
        }
    }

    // Created in onCreate and released in onDestroy; it is nullable, so the safe calls below do
    // nothing before it exists.
    private var presenter: AuthenticationProgramPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_authentication)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        // The presenter gets this activity as its Listener, so its results come back through the
        // override methods below.
        presenter = AuthenticationProgramPresenter(this)
        init()
    }

    // Redraws the screen from REAL_STATUS, read with a default of 0, so a missing key shows the
    // under-review state. A value outside -1 to 4 matches no branch and leaves the views as they
    // are. It is called from onCreate and again after every status write in this class.
    fun init() {
        when (SP.get().getInt("REAL_STATUS", 0)) {
            -1 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_start)
                tv_authentication_title.text = "通过面容识别进行真人认证"
                tv_authentication_tips.text = "面容识别由系统自动完成，只需十秒。认证成功后即可免费报名男士节目"
                iv_authentication_logo.visibility = View.VISIBLE
                tv_authentication_next.text = "真人认证"
                tv_authentication_update.visibility = View.GONE
            }
            0 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_start)
                tv_authentication_title.text = "真人认证审核中"
                tv_authentication_tips.text = "认证成功后即可免费报名男士节目"
                iv_authentication_logo.visibility = View.GONE
                tv_authentication_next.text = "审核中"
                tv_authentication_update.visibility = View.GONE
            }
            1 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_success)
                tv_authentication_title.text = "你已完成真人认证！"
                tv_authentication_tips.text = "你可以免费报名男士节目"
                iv_authentication_logo.visibility = View.GONE
                // Status 1 is the only branch that disables the tap area.
                ll_authentication_layout.isEnabled = false
                tv_authentication_next.text = "已认证"
                tv_authentication_update.visibility = View.GONE
            }
            2 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_success)
                tv_authentication_title.text = "真人认证未通过"
                tv_authentication_tips.text = "你可以进行重新认证"
                iv_authentication_logo.visibility = View.GONE
                tv_authentication_next.text = "重新认证"
                tv_authentication_update.visibility = View.GONE
            }
            3 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_success)
                tv_authentication_title.text = "真人认证审核中"
                tv_authentication_tips.text = "认证成功后即可免费报名男士节目"
                iv_authentication_logo.visibility = View.GONE
                tv_authentication_next.text = "审核中"
                tv_authentication_update.visibility = View.GONE
            }
            4 -> {
                iv_authentication_img.setImageResource(R.drawable.authentication_fail)
                tv_authentication_title.text = "由于相册中没有本人露脸的照片，你的真人认证被撤销"
                // Status 4 is the only branch that hides the tips text.
                tv_authentication_tips.visibility = View.GONE
                iv_authentication_logo.visibility = View.GONE
                tv_authentication_next.text = "上传本人照片，恢复认证"
                tv_authentication_update.visibility = View.GONE
            }
        }

    }

    override fun setListener() {
        iv_authentication_finish.setOnClickListener(mOnDelayClickListener as View.OnClickListener)
        ll_authentication_layout.setOnClickListener(mOnDelayClickListener as View.OnClickListener)
    }

    // Taps reach this method through mOnDelayClickListener, which setListener registers on both
    // views.
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_authentication_finish -> {
                finish()
            }
            R.id.ll_authentication_layout -> {
                // Statuses -1 and 2 open AuthenticationProgramActivity, and 4 opens the image
                // picker with 1 passed to PictureUtil.selectImage. Statuses 0, 1 and 3 do nothing,
                // which matches the under-review and verified texts that init() shows for them.
                when (SP.get().getInt("REAL_STATUS")) {
                    2 -> AuthenticationProgramActivity.open(this@AuthenticationActivity)
                    -1 -> AuthenticationProgramActivity.open(this@AuthenticationActivity)
                    4 -> {
                        PictureUtil.selectImage(this, 1)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 with result code 2 stores status 0 and redraws, so the screen shows
        // "审核中".
        if (requestCode == 1 && resultCode == 2) {
            SP.get().put("REAL_STATUS", 0)
            init()
        } else if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            val list = PictureSelector.obtainMultipleResult(data)
            var postImgUrl = ""
            // Only the first picked item is used, and on Android Q and later androidQToPath is
            // taken instead of path. With no item or an empty path the method returns before the
            // progress overlay is shown.
            list.firstOrNull()?.let {
                postImgUrl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.androidQToPath
                } else {
                    it.path
                }
            }
            Log.e("111", "postImgUrl==$postImgUrl")
            if (TextUtils.isEmpty(postImgUrl)) {
                return
            }
            onProgress(true)
            // After a 2000 ms delay the stored USER_FACE image is loaded. If USER_FACE is empty
            // nothing is sent and the progress overlay is hidden.
            Handler().postDelayed({
                // The activity may have been closed during the two-second wait, and Glide.with
                // rejects a destroyed activity, so the callback stops here.
                if (isFinishing || isDestroyed) return@postDelayed
                val path = SP.get().getString("USER_FACE", "")
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(this)
                        .load(path)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // Turns the loaded USER_FACE drawable into a bitmap and writes it
                                // out through getBitMapUrl. The presenter then receives the picked
                                // photo path, this second path and 0. Only strings are passed on,
                                // so the bitmap is recycled right after the call. The overlay
                                // stays visible here; it is hidden only on a load failure or
                                // through a later onUploadFail.
                                val bitMap = DrawableToBitmapUtil.drawableToBitmap(resource)
                                val path = DrawableToBitmapUtil.getBitMapUrl(this@AuthenticationActivity, bitMap)
                                presenter?.displayImage(postImgUrl, path, 0)
                                bitMap.recycle()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                onProgress(false)
                            }
                        })
                } else {
                    onProgress(false)
                }
            }, 2000)
        }
    }

    /**
     * 提示
     */
    override fun onToast(msg: String) {
        // runOnUiThread lets the presenter call this from any thread; on the main thread it runs
        // at once.
        runOnUiThread {
            showToast(msg)
        }
    }

    /**
     * 真人认证状态
     */
    override fun onType() {
        runOnUiThread {
            // Status 3 makes init() show the under-review texts with the success image. The write
            // and the redraw both run on the UI thread because init() touches views.
            SP.get().put("REAL_STATUS", 3)
            init()
        }
    }

    override fun onFail() {

    }

    override fun onUploadFail() {
        ToastUtils.showShort("认证失败")
        // Hides the overlay through onProgress, which posts to the UI thread itself.
        onProgress(false)
    }

    /**
     * 进度加载
     */
    override fun onProgress(b: Boolean) {
        // true makes the face view visible and loads R.drawable.face into it through Glide with
        // resource disk caching. false only hides the view and leaves the loaded image in place.
        runOnUiThread {
            if (b) {
                face.visibility = View.VISIBLE
                Glide.with(this)
                    .load(R.drawable.face) //图片地址
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE) //硬盘缓存，这样下次就会直接从本地缓存
                    .into(face) //加载到控件
            } else {
                face.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the base class has finished its own cleanup.
        presenter?.destroy()
    }
}
