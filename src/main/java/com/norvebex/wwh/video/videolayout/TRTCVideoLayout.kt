/*
 * Builds one call participant's tile in code: a full-size TXCloudVideoView, a centred 60dp avatar,
 * and a bottom strip with the name and a thin 0..100 volume bar, all over black. videoAvailable
 * switches which of the video view and the avatar is visible, and init sets it to false so a new
 * tile starts on the avatar. Callers reach the video surface through getVideoView and set the
 * avatar and name through the public views.
 */
package com.norvebex.wwh.video.videolayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 通话中一个用户的画面：视频；无视频时显示头像；底部昵称和说话音量
 */
class TRTCVideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val mVideoView: TXCloudVideoView = TXCloudVideoView(context)
    val headImg: ImageView = ImageView(context)
    val userNameTv: TextView = TextView(context)
    private val mAudioVolumeBar: ProgressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    /**
     * 有视频时显示视频画面，否则显示头像
     */
    var videoAvailable: Boolean = false
        set(value) {
            field = value
            mVideoView.visibility = if (value) View.VISIBLE else View.GONE
            headImg.visibility = if (value) View.GONE else View.VISIBLE
        }

    init {
        setBackgroundColor(Color.BLACK)
        // Added first, so the avatar and the bottom strip draw over the video.
        addView(mVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val headSize = SizeUtils.dp2px(60f)
        headImg.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(headImg, LayoutParams(headSize, headSize, Gravity.CENTER))

        val bottom = LinearLayout(context)
        bottom.orientation = LinearLayout.VERTICAL
        val padding = SizeUtils.dp2px(4f)
        bottom.setPadding(padding, padding, padding, padding)
        userNameTv.setTextColor(Color.WHITE)
        userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        userNameTv.setSingleLine()
        bottom.addView(userNameTv)
        mAudioVolumeBar.max = 100
        mAudioVolumeBar.progress = 0
        bottom.addView(
            mAudioVolumeBar,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(2f))
        )
        addView(bottom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        // Assigning through the setter applies the matching visibility; the views it touches
        // already exist because their initialisers come before this block.
        videoAvailable = false
    }

    fun getVideoView(): TXCloudVideoView = mVideoView

    /**
     * 说话音量 0~100
     */
    fun setAudioVolumeProgress(progress: Int) {
        // ProgressBar clamps values outside 0..max, so anything beyond 0..100 shows as empty or
        // full.
        mAudioVolumeBar.progress = progress
    }
}
