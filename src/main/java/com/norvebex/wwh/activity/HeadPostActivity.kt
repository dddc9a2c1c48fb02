/*
 * Lets the user pick and crop one square avatar image, then hands its path and the sex type from
 * the launching intent to HeadPostPresenter. The presenter answers in two steps. First, onPath
 * delivers a path that is saved in SP and triggers userEdit. Then onData opens EditInfoActivity in
 * save mode and closes this screen. onProgress and onToast show the presenter's loading state and
 * messages.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.presenter.HeadPostPresenter
import kotlinx.android.synthetic.main.activity_head_post.*

/**
 * 上传头像
 *
 */
class HeadPostActivity : BaseActivity() , HeadPostPresenter.Listener {

    companion object {
        /**
         * The caller's sexType travels as the "sexType" extra and is read back in onCreate.
         */
        fun open(context: Activity,sexType: Int) {
            val intent = Intent()
            intent.putExtra("sexType", sexType)
            intent.setClass(context, HeadPostActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun createView(): Int = R.layout.activity_head_post

    private var presenter: HeadPostPresenter? = null
    // Stays empty until a picked image is returned, and the next button refuses to continue while
    // it is empty.
    private var mImagePath = ""//选择的图片
    private var mQMUITipDialog: QMUITipDialog? =null  //进度
    private var sexType = 1
    private var path = ""//完善资料头像路径


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView?.setActionTitle("上传头像")

        presenter = HeadPostPresenter(this)
        // A missing extra gives 0 here, which replaces the field's initial 1.
        sexType = intent.getIntExtra("sexType",0)
    }

    override fun setListener() {
        iv_head_post.setOnClickListener(mOnDelayClickListener)
        tv_login_next.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(content: String) {
         showToast(content)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base teardown, if one was created.
        if (presenter!=null)presenter!!.destroy()
    }

    override fun widgetClick(v: View) {
        when(v.id){
            //加载图片
            R.id.iv_head_post -> selectHeaderImage()
            //下一步
            R.id.tv_login_next -> {
                // Continues only once onActivityResult has stored an image path.
                if (TextUtils.isEmpty(mImagePath)) {
                    ToastUtils.showShort("请选择头像")
                } else {
                    onExcellent()
                }
            }
        }
    }

    /**
     * 选择头像
     * 头像选择器
     */
    private fun selectHeaderImage() {
        // Opens the gallery, with the camera allowed, for exactly one image. The image is cropped
        // at a 1:1 aspect with free-style cropping enabled and is not compressed. The result
        // returns to onActivityResult under request code 356, which must match the code checked
        // there.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(PictureUtil.PictureImageEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(false)
                .withAspectRatio(1, 1)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .openClickSound(false)
                .previewEggs(true)
                .minimumCompressSize(100)
                .scaleEnabled(true)
                .videoQuality(1)
                .videoMaxSecond(13)
                .videoMinSecond(1)
                .recordVideoSecond(13)
                .isDragFrame(false)
                .forResult(356)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                356 -> {
                    // 图片、视频、音频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 只取第一张图片
                    for (media: LocalMedia in selectList) {
                        // Takes the first item with an image MIME type. Because cropping is on,
                        // its cropped path is the one stored and previewed, and the loop stops
                        // there.
                        if (PictureMimeType.isHasImage(media.mimeType)) {
                            val cutPath = media.cutPath
                            // getRealPathFromUri must return a non-null path here, or the !!
                            // throws.
                            mImagePath = PathUtil.getRealPathFromUri(cutPath)!!
                            ImageHelper.loadRCImage(this, media.cutPath)?.into(iv_head_post)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * 下一步
     */
    private fun onExcellent() {
        // Sends the chosen path and sexType to the presenter; nothing happens when the presenter
        // is null.
        if (presenter != null) {
            presenter!!.displayImage(
                mImagePath,
                this,
                sexType
            )
        }
    }

    /**
     * 加载loadingUI
     * @param b true 加载  flase 结束
     */
    override fun onProgress(b: Boolean) {
        if (b) {
            // Keeps the dialog so a later call with false can dismiss it; a false call before any
            // true call does nothing.
            mQMUITipDialog = TipDialogUtil.showLoading(this, "请求中...")
        } else mQMUITipDialog?.dismiss()
    }

    override fun onData(entity: UserInfo) {
        // Opens EditInfoActivity in save mode with the returned user info, and finish removes this
        // screen from the back stack.
        EditInfoActivity.open(this, EditInfoActivity.TYPE_SAVE, entity)
        finish()
    }


    override fun onPath(path: String) {
        this.path = path
        // The path is stored under "USER_IMAGE_NORVEBEX" before the presenter is asked for
        // userEdit, so it is saved even if that call fails.
        SP.get().put("USER_IMAGE_NORVEBEX", path)
        if (presenter!=null){
            presenter!!.userEdit()
        }
    }

}
