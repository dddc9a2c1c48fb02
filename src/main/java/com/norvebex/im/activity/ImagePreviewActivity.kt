/*
 * Shows a full-screen preview of the media at the "path" extra by loading it into a zoomable photo
 * view, and when the path ends in ".mp4" it also plays that file as a looping video. For video, a
 * loading view is shown and download either reuses the file in the local video directory or
 * fetches it there first. Only then is the file handed to the VideoView, whose prepared callback
 * hides the loader and the photo. The lifecycle callbacks pause, resume and stop that same
 * VideoView, and tapping either view closes the screen.
 */
package com.norvebex.im.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.photoview.PhotoView
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.view.LoadView
import com.norvebex.im.constant.Paths
import com.norvebex.wwh.R
import com.norvebex.wwh.im.activity.BaseActivity
import java.io.File

class ImagePreviewActivity() : BaseActivity() {
    companion object {
        /**
         * The path may be a local file or a URL, and it is passed under the "path" key that
         * onCreate reads back.
         */
        fun open(context: Context, path: String) {
            context.startActivity(
                Intent(context, ImagePreviewActivity::class.java)
                    .putExtra("path", path)
            )
        }
    }

    /**
     * This is a field so the prepared and error callbacks, including the download callbacks, can
     * hide the loader shown in onCreate; it stays null for non-video paths, where the safe calls
     * do nothing.
     */
    var mLoadView: LoadView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        val path = intent.getStringExtra("path")
        ImageHelper.get(this).load(path).into(findViewById<PhotoView>(R.id.preview_image)!!)
        findViewById<PhotoView>(R.id.preview_image)!!.setOnClickListener {
            finish()
        }

        // The video view starts hidden so plain images show only the photo view; the "path" extra
        // is required, since path!! on the next line throws when it is absent.
        findViewById<VideoView>(R.id.video_view)!!.visibility = View.GONE
        // Only the extension picks the branch, and endsWith is case-sensitive: "a.mp4" plays as
        // video, while "a.MP4" or "a.jpg" stays image-only.
        if (path!!.endsWith(".mp4")) {
            mLoadView = LoadView.obtain(this).show()
            findViewById<VideoView>(R.id.video_view)!!.visibility = View.VISIBLE
            findViewById<VideoView>(R.id.video_view)!!.setOnPreparedListener(object :
                MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    mLoadView?.hide()
                    // Removing the photo view only at this point keeps the still image on screen
                    // until the video is ready to play.
                    findViewById<PhotoView>(R.id.preview_image)!!.visibility = View.GONE
                    mp?.isLooping = true
                    mp?.start()
                }

            })
            findViewById<VideoView>(R.id.video_view)!!.setOnErrorListener(object :
                MediaPlayer.OnErrorListener {
                // Returning true tells VideoView the error is handled, so it does not show its own
                // error dialog before the screen closes.
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    mLoadView?.hide()
                    ToastUtils.showShort("\u89c6\u9891\u52a0\u8f7d\u5931\u8d25")
                    finish()
                    return true
                }

            })
            findViewById<VideoView>(R.id.video_view)!!.setOnClickListener {
                finish()
            }
            // Both the cached and the downloaded case end in setVideoPath, which starts
            // preparation and leads to onPrepared.
            download(path)
        }
    }

    private fun download(path: String) {
        // Keep the video cache bounded by dropping the first cached file once it grows past 20
        val files = FileUtils.listFilesInDir(Paths.DIR_VIDEO_PATH)
        if (FileUtils.listFilesInDir(Paths.DIR_VIDEO_PATH).size > 20) {
            val file = files[0]
            FileUtils.delete(file.absolutePath)
        }
        // The cache is keyed by file name alone, so ".../x/v.mp4" and ".../y/v.mp4" map to the
        // same cached "v.mp4".
        if (FileUtils.isFileExists(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))) {
            findViewById<VideoView>(R.id.video_view)!!.setVideoPath(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))
        } else {
            HttpHelper.obtain(this)
                .getFile(path)
                .execute(object :
                    FileCallback(Paths.DIR_VIDEO_PATH, FileUtils.getFileName(path)) {
                    override fun onSuccess(response: Response<File>) {
                        findViewById<VideoView>(R.id.video_view)!!.setVideoPath(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))
                    }

                    // A failed download closes the screen in the same way as a playback error.
                    override fun onError(response: Response<File>) {
                        mLoadView?.hide()
                        ToastUtils.showShort("\u89c6\u9891\u52a0\u8f7d\u5931\u8d25")
                        finish()
                    }

                })
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.video_view)!!.pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.video_view)!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.video_view)!!.stopPlayback()
    }

    /**
     * Once the window is attached, the content is pulled up by the status bar height and the bar
     * is made transparent, so the preview draws behind it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.subtractMarginTopEqualStatusBarHeight((findViewById<ViewGroup>(android.R.id.content))!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
    }
}
