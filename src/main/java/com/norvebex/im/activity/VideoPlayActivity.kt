/*
 * Plays one video from the url extra with the status bar hidden. init gives the path and a
 * MediaController to the VideoView, and the prepared listener hides the progress bar and starts
 * looping playback. The lifecycle overrides pause in onPause, start in onResume and release the
 * player in onDestroy.
 */
package com.norvebex.im.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView

import com.blankj.utilcode.util.BarUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.im.activity.BaseActivity

/**
 * 视频播放界面
 */
class VideoPlayActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, VideoPlayActivity::class.java).putExtra("url", url))
        }
    }

    private var mUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        // The url extra is required, and a missing one makes !! throw.
        mUrl = intent.getStringExtra("url")!!
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.setStatusBarVisibility(this, false)
    }

    private fun init(){
        findViewById<VideoView>(R.id.video_view)!!.setVideoPath(mUrl)
        findViewById<VideoView>(R.id.video_view)!!.setMediaController(MediaController(this))
        // Playback begins only once the source is prepared. isLooping makes it restart at the end
        // instead of stopping.
        findViewById<VideoView>(R.id.video_view)!!.setOnPreparedListener {
            findViewById<ProgressBar>(R.id.progress)!!.visibility= View.GONE
            it?.isLooping=true
            it?.start()
        }
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            finish()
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
}
