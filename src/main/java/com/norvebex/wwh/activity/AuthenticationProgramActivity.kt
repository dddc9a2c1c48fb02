/*
 * Runs a step-by-step identity check. The user first picks a photo with PictureSelector, then
 * grants camera permission and opens a face capture screen, whose saved image path comes back
 * through onActivityResult. The two paths are kept in realImg and faceImg and handed together to
 * AuthenticationProgramPresenter when the confirm view is tapped. The presenter answers through
 * the Listener callbacks, which show or hide the loading spinner, show toasts, switch between the
 * panels layout2, layout3 and layout4, and recolour the three step indicators. tv_authentication1
 * keeps the order by reopening the picker while no photo has been chosen.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.AuthenticationProgramPresenter
import com.norvebex.wwh.silentliveness.MainActivity
import com.norvebex.wwh.utils.StatusBarLightModeColor

class AuthenticationProgramActivity : BaseActivity(), AuthenticationProgramPresenter.Listener {
    private var presenter: AuthenticationProgramPresenter? = null
    /**
     * Path of the chosen photo. It stays empty until a picker result with an image arrives, and
     * while it is empty tv_authentication1 reopens the picker instead of the face step.
     */
    private var realImg: String = ""
    /**
     * Path returned by the face capture screen under the imgPath extra; the same value is also
     * stored under USER_FACE.
     */
    private var faceImg: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_authentication_program)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = AuthenticationProgramPresenter(this as AppCompatActivity)
    }

    /**
     * Handles clicks from the six views registered in setListener; addImg and tv_authentication4
     * both simply reopen the picker with the argument 1.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.addImg -> {
                PictureUtil.selectImage(this, 1)
            }
            R.id.tv_authentication4 -> {
                PictureUtil.selectImage(this, 1)
            }
            R.id.tv_authentication1 -> {
                if (TextUtils.isEmpty(realImg)) {
                    PictureUtil.selectImage(this, 1)
                } else {
                    // Camera permission is requested on each tap before the face capture screen
                    // opens; a denial only shows a toast and leaves the screen as it is.
                    PermissionUtils.permission(PermissionConstants.CAMERA).callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            MainActivity.open(this@AuthenticationProgramActivity as Activity)
                        }

                        override fun onDenied() {
                            showToast("请授权")
                        }
                    }).request()
                }
            }
            // Retake action: unlike tv_authentication1, it skips the realImg check and goes
            // straight to the permission request.
            R.id.tv_authentication_again -> {
                PermissionUtils.permission(PermissionConstants.CAMERA).callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        MainActivity.open(this@AuthenticationProgramActivity as Activity)
                    }

                    override fun onDenied() {
                        showToast("请授权")
                    }
                }).request()
            }
            R.id.iv_authentication_program_finish -> finish()
            // Passes both paths as they currently stand, plus 1, to the presenter, which reports
            // progress and outcome through the Listener callbacks below.
            R.id.authentication_ok -> presenter?.displayImage(realImg, faceImg, 1)
        }
    }

    /**
     * Puts the same mOnDelayClickListener on each of the views that widgetClick handles.
     */
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_authentication_program_finish)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<ImageView>(R.id.addImg)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_authentication1)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.authentication_ok)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_authentication_again)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_authentication4)!!.setOnClickListener(mOnDelayClickListener)
    }

    companion object {
        /**
         * Starts this screen for a result with request code 1, which is the same code
         * onActivityResult matches for the face capture results.
         */
        fun open(context: Activity) {
            context.startActivityForResult(Intent(context, AuthenticationProgramActivity::class.java), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isEmpty())
                return
            // Takes only the first entry whose MIME type is an image. For [video, image A, image
            // B], realImg becomes A's real path and B is ignored; if no entry is an image, realImg
            // keeps its earlier value.
            for (media: LocalMedia in selectList) {
                if (!PictureMimeType.isHasImage(media.mimeType))
                    continue
                realImg = PathUtil.getRealPathFromUri(media.path)!!
                Glide.with(this).load(realImg).centerCrop().into(findViewById<ImageView>(R.id.addImg)!!)
                break
            }
            // The panels and indicators switch even when the list held no image: layout2 is shown,
            // step 1 and its connector take zhu_color, and steps 2 and 3 are reset to app_c.
            findViewById<LinearLayout>(R.id.layout2)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout3)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout4)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv_authentication_program1)!!.setBackgroundResource(R.drawable.zhu_bai45)
            findViewById<TextView>(R.id.tv_authentication_program1)!!.setTextColor(ContextCompat.getColor(this, R.color.zhu_color))
            findViewById<TextView>(R.id.xian_authentication_program1)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.zhu_color))
            findViewById<TextView>(R.id.tv_authentication_program2)!!.setBackgroundResource(R.drawable.c_bai45)
            findViewById<TextView>(R.id.tv_authentication_program2)!!.setTextColor(ContextCompat.getColor(this, R.color.app_c))
            findViewById<TextView>(R.id.xian_authentication_program2)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.app_c))
            findViewById<TextView>(R.id.tv_authentication_program3)!!.setBackgroundResource(R.drawable.c_bai45)
            findViewById<TextView>(R.id.tv_authentication_program3)!!.setTextColor(ContextCompat.getColor(this, R.color.app_c))
        } else if (requestCode == 1 && resultCode == 2) {
            faceImg = data?.getStringExtra("imgPath")!!
            // 人脸照片留作恢复认证时比对（USER_FACE）
            SP.get().put("USER_FACE", faceImg)
            if (!TextUtils.isEmpty(faceImg))
                onSuccess()
        }
        else  if (requestCode == 1 && resultCode == 15) {
            findViewById<LinearLayout>(R.id.layout2)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout3)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout4)!!.visibility = View.VISIBLE
        }
    }

    override fun onType() {

    }

    /**
     * Presenter callbacks are moved onto the UI thread with runOnUiThread before they touch views
     * or show toasts.
     */
    override fun onToast(msg: String) {
        runOnUiThread {
            showToast(msg)
        }
    }

    /**
     * true shows the loading spinner and false hides it with GONE, so it takes no layout space.
     */
    override fun onProgress(b: Boolean) {
        runOnUiThread { findViewById<ProgressBar>(R.id.loading)!!.visibility = if (b) View.VISIBLE else View.GONE }
    }

    override fun onUploadFail() {
        ToastUtils.showShort("认证失败")
    }

    /**
     * Calls the presenter's destroy once the activity goes away; the null check skips this if the
     * presenter was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.apply {
            destroy()
        }
    }

    /**
     * Hides the step-3 panel and shows layout4, leaving the step indicators as they were.
     */
    override fun onFail() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.layout3)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout4)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Called from onActivityResult after a face image arrives. It shows layout3, hides layout4,
     * and colours steps 2 and 3 and the second connector with zhu_color, finishing the
     * highlighting that the picker branch began at step 1.
     */
    fun onSuccess() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.layout3)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout4)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv_authentication_program2)!!.setBackgroundResource(R.drawable.zhu_bai45)
            findViewById<TextView>(R.id.tv_authentication_program2)!!.setTextColor(ContextCompat.getColor(this, R.color.zhu_color))
            findViewById<TextView>(R.id.xian_authentication_program2)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.zhu_color))
            findViewById<TextView>(R.id.tv_authentication_program3)!!.setBackgroundResource(R.drawable.zhu_bai45)
            findViewById<TextView>(R.id.tv_authentication_program3)!!.setTextColor(ContextCompat.getColor(this, R.color.zhu_color))

        }
    }

}
