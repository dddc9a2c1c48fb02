/*
 * Grabs one frame from a video file with MediaMetadataRetriever, downsamples it to fit 800 by 800
 * and saves it as a JPEG under Paths.IM_VIDEO_IMAGE_PATH, returning the saved path or null on any
 * failure.
 */
package com.norvebex.im.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import com.blankj.utilcode.util.ImageUtils
import com.norvebex.im.constant.Paths

class VideoUtil {
    companion object {
        fun getVideoThumbnail(filePath: String): String? {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            var bitmap: Bitmap? = null
            val imagePath = "${Paths.IM_VIDEO_IMAGE_PATH}/${System.currentTimeMillis()}.jpg"
            try {
                mediaMetadataRetriever.setDataSource(filePath)
                bitmap = mediaMetadataRetriever.getFrameAtTime()
                if (ImageUtils.save(
                        ImageUtils.compressBySampleSize(bitmap, 800, 800),
                        imagePath,
                        Bitmap.CompressFormat.JPEG
                    )
                )
                    return imagePath
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } finally {
                // This runs even after the early return above, so the retriever is released on
                // every path.
                try {
                    mediaMetadataRetriever.release()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
            return null
        }

    }
}
