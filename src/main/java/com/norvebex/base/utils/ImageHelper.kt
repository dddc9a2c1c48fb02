/*
 * Builds Glide image requests with rounded-corner or blur transforms, optionally preceded by
 * center cropping, and always with a cross-fade transition. loadImage and loadOssBlurImage
 * delegate to loadRCImage, which returns a request builder for the caller to target. The blur
 * loaders and loadDestructImage start loading into a view themselves. Every request goes through
 * the get operator, which maps a Context to Glide's request manager.
 */
package com.norvebex.base.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.norvebex.base.R

class ImageHelper {
    companion object {
        /**
         * Computed once when the companion is first used, as 10 dp converted to pixels for the
         * device's density.
         */
        val RADIUS_VALUE = SizeUtils.dp2px(10f)
        val IMAGE_BLUR = "?x-oss-process=image/blur,r_40,s_40"

        operator fun get(context: Context): RequestManager {
            return Glide.with(context)
        }

        /**
         * 默认裁切圆角
         */
        fun loadImage(
            context: Context,
            path: Any,
            isCenterCrop: Boolean = true
        ) = loadRCImage(context, path, 1, isCenterCrop)

        /**
         * Paths other than Int or String yield null, so callers using ?.into load nothing for
         * them. loadImage passes a radius of 1 pixel, so its corners are barely rounded.
         */
        fun loadRCImage(
            context: Context,
            path: Any,
            roundingRadius: Int = RADIUS_VALUE,
            isCenterCrop: Boolean = true
        ): RequestBuilder<Drawable>? {
            // CenterCrop is listed before RoundedCorners so the corners are rounded on the cropped
            // image rather than on the original.
            val options = if (isCenterCrop) {
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(roundingRadius)
                )
            } else {
                RequestOptions().transform(
                    RoundedCorners(roundingRadius)
                )
            }
            return when (path) {
                is Int -> {
                    get(context).load(path).apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                }
                is String -> {
                    get(context).load(path).apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                }
                else -> {
                    null
                }
            }
        }

        fun loadOssBlurImage(
            context: Context,
            path: Any,
            isCenterCrop: Boolean = true,
            imageView: ImageView,
            radius: Int = RADIUS_VALUE
        ) {
            // path is turned into text before IMAGE_BLUR is appended, so this request always takes
            // loadRCImage's String branch and never gets null.
            loadRCImage(context, path.toString() + IMAGE_BLUR, radius, isCenterCrop)?.into(
                    imageView
            )
        }

        fun loadBlurImage(
            context: Context,
            path: Any,
            isCenterCrop: Boolean = true,
            imageView: ImageView,
            radius: Int = RADIUS_VALUE
        ) {
            // The context argument is not used. The overload below takes its context from
            // imageView instead.
            loadBlurImage(path, imageView, isCenterCrop, radius)
        }

        fun loadBlurImage(
            path: Any,
            imageView: ImageView,
            isCenterCrop: Boolean = true,
            radius: Int = RADIUS_VALUE
        ) {
            val options = if (isCenterCrop) {
                RequestOptions().transform(
                    CenterCrop(),
                    GlideBlur(
                        radius, imageView.context
                    )
                )
            } else {
                RequestOptions().transform(
                    GlideBlur(
                        radius, imageView.context
                    )
                )
            }
            get( 
                imageView.context
            ).load(path).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        /**
         * Each call inflates a fresh view and adds it to the activity's content root. Nothing here
         * removes it, so repeated calls stack views. The !! throws if the layout lacks
         * iv_destruct_image.
         */
        fun loadDestructImage(activity: Activity, imageUrl: String) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.view_destruct_image, null)
            (activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(view)
            val findViewById = view.findViewById<ImageView>(R.id.iv_destruct_image)!!
            get(activity)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById)
        }
    }

}
