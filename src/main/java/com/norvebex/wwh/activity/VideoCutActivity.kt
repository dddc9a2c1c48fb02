/*
 * Lets the user choose a time window of a video and writes that window to a fixed temporary MP4,
 * then returns its path to the caller. open starts the activity for a result. onCreate wires the
 * VideoView and the TCVideoEditView range selector. A pool thread then reads the duration, picks a
 * default window of at most six seconds and feeds thumbnails to the selector. The selector
 * callback, the playback loop and the clip call all share mSelectedBeginMs and mSelectedEndMs. A
 * Handler checks playback every 100 ms and loops it within the window, and the next button clips
 * the video with EpEditor.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.txcllipview.Edit
import com.norvebex.wwh.txcllipview.TCVideoEditView
import java.util.Locale
import java.util.concurrent.TimeUnit

class VideoCutActivity : BaseActivity() {
    companion object {
        /**
         * The result is set with RESULT_CODE rather than Activity.RESULT_OK, so callers match this
         * pair of codes.
         */
        var REQUEST_CODE = 0xff
        var RESULT_CODE = 0xfd
        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException.
         */
        fun open(context: Context, path: String) {
            (context as Activity).startActivityForResult(
                Intent(context, VideoCutActivity::class.java).putExtra("path", path),
                REQUEST_CODE)
        }
    }

    /**
     * Created on the thread that builds the activity; it runs the playback polling runnable and is
     * cleared in onPause.
     */
    private val mHandler: Handler = Handler()
    /**
     * The selected window in milliseconds, written by the selector callback and the duration
     * thread and read by play, the loop and the clip.
     */
    var mSelectedBeginMs: Long = 0
    var mSelectedEndMs: Long = 0
    var mDurationMs: Long = 0

    /**
     * The output path is fixed; it is deleted after the thumbnails load and overwritten by each
     * successful clip.
     */
    val mOutPutPath: String = Paths.DIR_VIDEO_PATH + "/temporary.mp4"

    var mQmuiTipDialog: QMUITipDialog? = null


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.setStatusBarColor(this, Color.BLACK)
        BarUtils.setStatusBarLightMode(this, false)
    }

    override fun createView(): Int {
        return R.layout.activity_video_cut
    }

    override fun setListener() {

    }

    override fun widgetClick(v: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var path = intent.getStringExtra("path")
        // The resolved path feeds the VideoView, MediaMetadataRetriever and EpVideo; a missing
        // extra throws at the !!.
        path = PathUtil.getRealPathFromUri(path!!)
        mBaseView?.setHeader(null)
        mBaseView?.setBody(R.layout.activity_video_cut)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { finish() }
        findViewById<VideoView>(R.id.videoview)!!.setVideoPath(path)
        findViewById<VideoView>(R.id.videoview)!!.setOnPreparedListener {

        }
        findViewById<TCVideoEditView>(R.id.video_edit_view)!!.setCutChangeListener(object :
            Edit.OnCutChangeListener {
            override fun onCutChangeKeyDown() {}
            // Runs when a handle is released: it stores the new window, shows it and restarts
            // playback at the new start.
            override fun onCutChangeKeyUp(startTime: Long, endTime: Long, type: Int) {
                mSelectedBeginMs = startTime
                mSelectedEndMs = endTime
                findViewById<TextView>(R.id.tv_clip_time)!!.text =
                    "裁剪范围：${formatTime(mSelectedBeginMs)} - ${formatTime(mSelectedEndMs)}"
                play()
            }

            override fun onCutClick() {}
        })

        ThreadUtil.POOL.submit {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(path)
            val videoDuration =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // METADATA_KEY_DURATION is in milliseconds; a null value throws here on the pool
            // thread.
            mDurationMs = videoDuration!!.toLong()
            var duration = (mDurationMs / 1000).toInt()
            var scaleCount = 0
            // Videos of six seconds or less get six marks and are selected in full. Longer videos
            // get one mark per whole second and the first 6000 ms selected; for example, 20500 ms
            // gives duration 20, 20 marks and a 0–6000 window.
            if (duration <= 6) {
                scaleCount = 6
                mSelectedBeginMs = 0
                mSelectedEndMs = mDurationMs
            } else {
                scaleCount = duration
                mSelectedBeginMs = 0
                mSelectedEndMs = 6 * 1000L
            }
            runOnUiThread {
                findViewById<TCVideoEditView>(R.id.video_edit_view)!!.setMediaFileInfo(mDurationMs)
                findViewById<TCVideoEditView>(R.id.video_edit_view)!!.setCount(scaleCount)
                findViewById<TextView>(R.id.tv_clip_time)!!.text =
                    "裁剪范围：00:00-${formatTime(mSelectedEndMs)}"
                LogUtils.d("视频时长", duration, duration / scaleCount, scaleCount)
            }


            // The range is inclusive, so scaleCount + 1 frames are taken, spaced evenly across the
            // duration. For example, 6000 ms with 6 marks gives frames at 0, 1000 ... 6000
            // ms. getFrameAtTime takes microseconds.
            for (index in 0..scaleCount) {
                val bitmap = mediaMetadataRetriever.getFrameAtTime(
                    TimeUnit.MILLISECONDS.toMicros(index * (mDurationMs / scaleCount)))
                runOnUiThread {
                    // Frames that arrive after the user leaves are dropped instead of being added
                    // to a closing view.
                    if (isFinishing) return@runOnUiThread
                    findViewById<TCVideoEditView>(R.id.video_edit_view)!!.addBitmap(index, bitmap)
                }
            }
            // Removes any output left from an earlier clip before playback restarts on the default
            // window.
            FileUtils.delete(mOutPutPath)
            play()
        }

        findViewById<TextView>(R.id.tv_next)!!.setOnClickListener {
            LogUtils.d("裁剪时间", mSelectedBeginMs, mSelectedEndMs)
            mQmuiTipDialog = TipDialogUtil.showLoading(this, "裁剪中...")
            // clip takes a start time and a length in seconds, so the milliseconds are divided by
            // 1000; begin 2000 and end 8000 give clip(2.0, 6.0).
            EpEditor.exec(
                EpVideo(path).clip(
                    mSelectedBeginMs / 1000.toFloat(),
                    (mSelectedEndMs - mSelectedBeginMs) / 1000.toFloat()
                ), EpEditor.OutputOption(mOutPutPath),
                object : OnEditorListener {
                    override fun onSuccess() {
                        LogUtils.d("裁剪结束")
                        mQmuiTipDialog?.dismiss()
                        // The caller gets the clipped file under the "path" extra.
                        setResult(
                            RESULT_CODE,
                            Intent().putExtra("path", mOutPutPath)
                        )
                        finish()
                    }

                    // No finish here, so the activity stays open with the same window after a
                    // failure.
                    override fun onFailure() {
                        mQmuiTipDialog?.dismiss()
                        ToastUtils.showShort("裁剪失败")
                    }

                    override fun onProgress(progress: Float) {
                    }

                })
        }
    }


    /**
     * Seeks to the window start, starts playback and restarts the polling loop; the VideoView
     * lookup is checked before use.
     */
    fun play() {
        if (findViewById<VideoView>(R.id.videoview) != null) {
            findViewById<VideoView>(R.id.videoview)!!.seekTo(mSelectedBeginMs.toInt())
            findViewById<VideoView>(R.id.videoview)!!.start()
            startTrackPlayProgress()
        }
    }

    override fun onResume() {
        super.onResume()
        play()
    }

    override fun onPause() {
        super.onPause()
        stopTrackPlayProgress()
    }


    /**
     * Clearing every callback and message on mHandler stops the loop until play runs again.
     */
    private fun stopTrackPlayProgress() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Any earlier loop is cleared first, so only one polling runnable is queued; each run reposts
     * itself 100 ms later.
     */
    private fun startTrackPlayProgress() {
        stopTrackPlayProgress()
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // 超过结尾就从头开始
                if (findViewById<VideoView>(R.id.videoview)!!.currentPosition >= mSelectedEndMs) {
                    findViewById<VideoView>(R.id.videoview)!!.seekTo(mSelectedBeginMs.toInt())
                    findViewById<VideoView>(R.id.videoview)!!.start()
                }
                mHandler.postDelayed(this, 100)
            }
        }, 100)
    }


    /**
     * Formats as mm:ss from whole minutes and the remaining seconds: 125400 ms gives 02:05.
     * Minutes are not capped, so 3700000 ms gives 61:40.
     */
    fun formatTime(timeMs: Long): String {
        return String.format(
            Locale.CHINA, "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(timeMs),
            TimeUnit.MILLISECONDS.toSeconds(timeMs) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(timeMs)
            )
        )
    }
}
