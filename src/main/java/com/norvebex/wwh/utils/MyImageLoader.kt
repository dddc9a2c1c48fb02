/*
 * Banner image loader that passes any path to Glide, bound to the application context, for the
 * given ImageView.
 */
package com.norvebex.wwh.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class MyImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context.applicationContext)
            .load(path)
            .into(imageView)
    }

}
