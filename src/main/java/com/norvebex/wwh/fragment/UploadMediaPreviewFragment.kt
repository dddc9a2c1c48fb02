/*
 * Shows one picked media item in a zoomable photo view; for video it also runs a
 * download-then-play flow. The first tap on the play control calls download, which hands a path to
 * the VideoView. The VideoView's prepared callback stores the player in mMediaPlayer, hides the
 * thumbnail and spinner, and starts looping playback. After that, taps toggle pause and start on
 * the stored player, so a null mMediaPlayer means nothing has been prepared yet. onPause pauses
 * playback and shows the control. onDestroyView stops playback and, unless the activity is
 * finishing, stops and drops the stored player.
 */
package com.norvebex.wwh.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.utils.ImageHelper
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.utils.VideoHelper

class UploadMediaPreviewFragment() : BaseFragment() {

    // The media rides in the arguments, so a fragment that the system re-creates keeps it.
    constructor(media: LocalMedia) : this() {
        arguments = Bundle().apply { putParcelable("media", media) }
    }

    /**
     * Read from the arguments on every access; it throws if the fragment has no arguments or no
     * "media" entry, so it relies on the one-argument constructor.
     */
    val media: LocalMedia get() = requireArguments().getParcelable("media")!!

    override fun createView(): Int = R.layout.view_upload_media_preview

    // 视频播放
    var mMediaPlayer: MediaPlayer? = null

    /**
     * Every widget lookup goes through requireView, so this must only run while the fragment's
     * view exists.
     */
    override fun initialize() {
        mBaseView?.setHeader(null)
        requireView().findViewById<PhotoView>(R.id.preview_image)!!.visibility = View.VISIBLE
        ImageHelper[requireContext()]
            .load(media.path)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById<PhotoView>(R.id.preview_image)!!)
        // Only video media get the play control and player wiring; other media end after the image
        // load.
        if (PictureMimeType.isHasVideo(media.mimeType)) {
            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.setImageResource(R.drawable.video_paly)
            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.setOnClickListener {
                // No player yet, so the tap shows the spinner, hides the control and starts the
                // download instead of toggling playback.
                if (mMediaPlayer == null) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.GONE
                    download(media.path)
                } else {
                    mMediaPlayer!!.let {
                        if (it.isPlaying) {
                            mMediaPlayer?.pause()
                            requireView().findViewById<ImageView>(R.id.iv_play_control)!!
                                .setImageResource(R.drawable.video_paly)
                        } else {
                            mMediaPlayer?.start()
                            requireView().findViewById<ImageView>(R.id.iv_play_control)!!
                                .setImageResource(R.drawable.video_pasum)
                            // One second after resuming, the control hides itself, but only if the
                            // view still exists and the player is still playing, so a pause within
                            // that second keeps it visible.
                            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.postDelayed({
                                if (view == null || mMediaPlayer?.isPlaying != true)
                                    return@postDelayed
                                requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.GONE
                            }, 1000)
                        }
                    }
                }
            }
            (if (media.path.startsWith("http")) {
                ImageHelper[requireContext()].load(media.path)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(requireView().findViewById<PhotoView>(R.id.preview_image)!!)
            } else {
                ImageHelper[requireContext()].load(media.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(requireView().findViewById<PhotoView>(R.id.preview_image)!!)
            })
            // Runs once the path set in download's success is ready; from then on mMediaPlayer is
            // non-null and the control acts as pause and resume.
            requireView().findViewById<VideoView>(R.id.preview_video)!!
                .setOnPreparedListener { mp ->
                    mMediaPlayer = mp
                    requireView().findViewById<PhotoView>(R.id.preview_image)!!.visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.GONE
                    mp?.isLooping = true
                    mp?.start()
                    requireView().findViewById<ImageView>(R.id.iv_play_control)!!.setImageResource(R.drawable.video_pasum)
                }
            requireView().findViewById<VideoView>(R.id.preview_video)!!
                .setOnClickListener {
                    // Tapping the video while it plays reveals the control for one second, with
                    // the same recheck as the resume path.
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_play_control)!!.postDelayed({
                            if (view == null || mMediaPlayer?.isPlaying != true)
                                return@postDelayed
                            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.GONE
                        }, 1000)
                    }
                }
        }
        LogUtils.d("路径", media.path, PathUtil.getRealPathFromUri(media.path), media.mimeType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * VideoHelper reports through the listener; both callbacks return early when the fragment has
     * no view, so a late result touches no widget.
     */
    fun download(path: String) {
        VideoHelper.download(
            requireContext(),
            path,
            object : VideoHelper.Listener {
                override fun fail() {
                    if (view == null) return
                    // The spinner goes and the control comes back while mMediaPlayer stays null,
                    // so the next tap starts the download again.
                    requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.VISIBLE
                    ToastUtils.showShort("视频加载失败，请重试")
                }

                override fun success(path: String) {
                    if (view == null) return
                    // Setting the path makes the VideoView prepare it, which leads to the prepared
                    // listener set in initialize.
                    requireView().findViewById<VideoView>(R.id.preview_video)!!
                        .setVideoPath(path)
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Pauses through the VideoView and resets the icon to the play state with the control
        // visible, so a tap on it later resumes through mMediaPlayer.
        if (PictureMimeType.isHasVideo(media.mimeType)) {
            requireView().findViewById<VideoView>(R.id.preview_video)!!.pause()
            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.setImageResource(R.drawable.video_paly)
            requireView().findViewById<ImageView>(R.id.iv_play_control)!!.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (PictureMimeType.isHasVideo(media.mimeType)) {
            // The player is stopped and cleared only while the activity is not finishing; the
            // VideoView's playback is stopped in every case below.
            if (!requireActivity().isFinishing) {
                mMediaPlayer?.stop()
                mMediaPlayer = null
            }
        }
        requireView().findViewById<VideoView>(R.id.preview_video)!!.stopPlayback()
    }

}
