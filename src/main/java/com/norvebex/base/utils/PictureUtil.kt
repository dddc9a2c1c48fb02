package com.norvebex.base.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Wraps PictureSelector presets. Every entry does nothing, with no error, when the host is null or
 * is not an Activity or androidx Fragment.
 */
class PictureUtil {


    /**
     * The image engine handed to every selector here. All four loaders fade in by cross-fade.
     * loadImage leaves scaling to the ImageView's own scaleType, while the grid and folder loaders
     * crop to fill.
     */
    class PictureImageEngine : ImageEngine {

        override fun loadImage(
            context: Context, url: String, imageView: ImageView,
            longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
        ) = loadImage(context, url, imageView)

        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            // 在这里加载图片
            ImageHelper.get(context).load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        override fun loadFolderImage(
            context: Context,
            url: String,
            imageView: ImageView
        ) {
            // 在这里加载图片
            ImageHelper.get(context).load(url)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        /**
         * Uses the same load call as the bitmap loaders, centre-cropped and without a placeholder.
         */
        fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
            // 在这里加载图片
            ImageHelper.get(context).load(url)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        override fun loadGridImage(
            context: Context,
            url: String,
            imageView: ImageView
        ) {
            // 在这里加载图片
            ImageHelper.get(context).load(url)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }

    companion object {
        /**
         * The picked image paths as the media Luban's loadMediaData compresses.
         */
        fun images(paths: List<String>): List<LocalMedia> =
            paths.map { LocalMedia().apply { path = it; mimeType = PictureMimeType.MIME_TYPE_IMAGE } }

        /**
         *图片选择器
         */
        private fun createPictureSelector(mContext: Any?): PictureSelector? {
            // mContext is Any? so one call can take either an Activity or a Fragment. Any other
            // type, such as a plain Context or a framework android.app.Fragment, gives null, and
            // the callers' ?. chains then open nothing.
            return if (mContext == null) {
                null
            } else {
                var selector = if (mContext is Activity) PictureSelector.create(mContext) else null
                // No object is both an Activity and a Fragment, so this only replaces the null
                // left by the line above.
                selector = if (mContext is Fragment) PictureSelector.create(mContext) else selector
                selector
            }
        }
        /**
         * This is the only preset that shows the camera button. Selection is 1 to maxSelectNum
         * images. requestCode defaults to 188, like every other entry, so a screen that opens more
         * than one picker must pass distinct codes to tell the results apart.
         */
        fun selectImage(mContext: Any?, maxSelectNum: Int, requestCode: Int = 188) {
            val selector = createPictureSelector(mContext)
            selector?.openGallery(PictureMimeType.ofImage())
                ?.loadImageEngine(PictureImageEngine())
                ?.maxSelectNum(maxSelectNum)// 最大图片选择数量
                ?.minSelectNum(1)// 最小选择数量
                ?.imageSpanCount(4)// 每行显示个数
                ?.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                ?.previewImage(true)// 是否可预览图片
                ?.previewVideo(true)// 是否可预览视频
                ?.enablePreviewAudio(false) // 是否可播放音频
                ?.isCamera(true)// 是否显示拍照按钮
                ?.imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                ?.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                ?.setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                ?.enableCrop(false)// 是否裁剪
                ?.compress(false)// 是否压缩
                ?.isGif(false)// 是否显示gif图片
                ?.openClickSound(false)// 是否开启点击声音
                ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                ?.minimumCompressSize(100)// 小于100kb的图片不压缩
                ?.videoQuality(1)// 视频录制质量 0 or 1
                ?.videoMaxSecond(13)// 显示多少秒以内的视频or音频也可适用
                ?.videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                ?.recordVideoSecond(13)//视频秒数录制 默认60s int
                ?.isDragFrame(false)// 是否可拖动裁剪框(固定)
                ?.forResult(requestCode)
        }

        /**
         * A fixed preset with no camera that allows 1 to 9 images. The result always comes back
         * under request code 188. Calls with one argument resolve here, because the other overload
         * requires maxSelectNum.
         */
        fun selectImage(mContext: Any?) {
            val selector = createPictureSelector(mContext)
            selector?.openGallery(PictureMimeType.ofImage())
                ?.loadImageEngine(PictureImageEngine())
                ?.maxSelectNum(9)// 最大图片选择数量
                ?.minSelectNum(1)// 最小选择数量
                ?.imageSpanCount(4)// 每行显示个数
                ?.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                ?.previewImage(true)// 是否可预览图片
                ?.previewVideo(true)// 是否可预览视频
                ?.enablePreviewAudio(false) // 是否可播放音频
                ?.isCamera(false)// 是否显示拍照按钮
                ?.imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                ?.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                ?.setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                ?.enableCrop(false)// 是否裁剪
                ?.compress(false)// 是否压缩
                ?.isGif(false)// 是否显示gif图片
                ?.openClickSound(false)// 是否开启点击声音
                ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                ?.minimumCompressSize(100)// 小于100kb的图片不压缩
                ?.videoQuality(1)// 视频录制质量 0 or 1
                ?.videoMaxSecond(13)// 显示多少秒以内的视频or音频也可适用
                ?.videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                ?.recordVideoSecond(13)//视频秒数录制 默认60s int
                ?.isDragFrame(false)// 是否可拖动裁剪框(固定)
                ?.forResult(188)
        }

        /**
         * Allows exactly one video. videoMaxSecond and recordVideoSecond are left unset, so the
         * selector's own defaults apply, unlike the overload below, which caps them at 6 seconds
         * by default.
         */
        fun selectVideo(mContext: Any?) {
            val selector = createPictureSelector(mContext)
            selector?.openGallery(PictureMimeType.ofVideo())
                ?.loadImageEngine(PictureImageEngine())
                ?.maxSelectNum(1)// 最大图片选择数量
                ?.minSelectNum(1)// 最小选择数量
                ?.imageSpanCount(4)// 每行显示个数
                ?.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                ?.previewImage(true)// 是否可预览图片
                ?.previewVideo(true)// 是否可预览视频
                ?.enablePreviewAudio(false) // 是否可播放音频
                ?.isCamera(false)// 是否显示拍照按钮
                ?.imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                ?.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                ?.setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                ?.enableCrop(false)// 是否裁剪
                ?.compress(false)// 是否压缩
                ?.isGif(false)// 是否显示gif图片
                ?.openClickSound(false)// 是否开启点击声音
                ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                ?.minimumCompressSize(100)// 小于100kb的图片不压缩
                ?.videoQuality(1)// 视频录制质量 0 or 1
                ?.videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                ?.isDragFrame(false)// 是否可拖动裁剪框(固定)
                ?.forResult(188)
        }


        /**
         * videoMaxSecond only limits which videos are listed, while recordVideoSecond stays 6
         * whatever is passed. For example, videoMaxSecond = 15 lists clips up to 15 s, but the
         * recording limit is still 6.
         */
        fun selectVideo(
            mContext: Any?,
            maxSelectNum : Int,
            requestCode: Int = 188,
            videoMaxSecond: Int = 6
        ) {
            val selector = createPictureSelector(mContext)
            selector?.openGallery(PictureMimeType.ofVideo())
                ?.loadImageEngine(PictureImageEngine())
                ?.maxSelectNum(maxSelectNum)// 最大图片选择数量
                ?.minSelectNum(1)// 最小选择数量
                ?.imageSpanCount(4)// 每行显示个数
                ?.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                ?.previewImage(true)// 是否可预览图片
                ?.previewVideo(true)// 是否可预览视频
                ?.enablePreviewAudio(false) // 是否可播放音频
                ?.isCamera(false)// 是否显示拍照按钮
                ?.imageFormat(".mp4")// 拍照保存图片格式后缀,默认jpeg
                ?.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                ?.setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                ?.enableCrop(false)// 是否裁剪
                ?.compress(false)// 是否压缩
                ?.isGif(false)// 是否显示gif图片
                ?.openClickSound(false)// 是否开启点击声音
                ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                ?.minimumCompressSize(100)// 小于100kb的图片不压缩
                ?.videoQuality(1)// 视频录制质量 0 or 1
                ?.videoMaxSecond(videoMaxSecond)// 显示多少秒以内的视频or音频也可适用
                ?.videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                ?.recordVideoSecond(6)//视频秒数录制 默认60s int
                ?.isDragFrame(false)// 是否可拖动裁剪框(固定)
                ?.forResult(requestCode)
        }
        /**
         * Lists images and videos together. This is the only preset whose cropping can be switched
         * on. It shares the 188 request code default and the 6-second limits with selectVideo.
         */
        fun select(
            mContext: Any?,
            maxSelectNum: Int,
            requestCode: Int = 188,
            videoMaxSecond: Int = 6,
            enableCrop : Boolean = false
        ) {
            val selector = createPictureSelector(mContext)
            selector?.openGallery(PictureMimeType.ofAll())
                ?.loadImageEngine(PictureImageEngine())
                ?.maxSelectNum(maxSelectNum)// 最大图片选择数量
                ?.minSelectNum(1)// 最小选择数量
                ?.imageSpanCount(4)// 每行显示个数
                ?.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                ?.previewImage(true)// 是否可预览图片
                ?.previewVideo(true)// 是否可预览视频
                ?.enablePreviewAudio(false) // 是否可播放音频
                ?.isCamera(false)// 是否显示拍照按钮
                ?.imageFormat(".mp4")// 拍照保存图片格式后缀,默认jpeg
                ?.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                ?.setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                ?.enableCrop(enableCrop)// 是否裁剪
                ?.compress(false)// 是否压缩
                ?.isGif(false)// 是否显示gif图片
                ?.openClickSound(false)// 是否开启点击声音
                ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                ?.minimumCompressSize(100)// 小于100kb的图片不压缩
                ?.videoQuality(1)// 视频录制质量 0 or 1
                ?.videoMaxSecond(videoMaxSecond)// 显示多少秒以内的视频or音频也可适用
                ?.videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                ?.recordVideoSecond(6)//视频秒数录制 默认60s int
                ?.isDragFrame(false)// 是否可拖动裁剪框(固定)
                ?.forResult(requestCode)
        }
    }


}
