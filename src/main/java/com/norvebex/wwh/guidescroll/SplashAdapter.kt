/*
 * Fills a RecyclerView with three guide images repeated endlessly. Each row is a plain ImageView
 * created in code, with no layout file, and the row's position alone picks which image it shows.
 */
package com.norvebex.wwh.guidescroll

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norvebex.wwh.R

/**
 * 引导页滚动图片：几张图循环出现，条目数取 Int.MAX_VALUE，滚不到头
 */
class SplashAdapter(private val context: Context) : RecyclerView.Adapter<SplashAdapter.ViewHolder>() {

    private val mImages = intArrayOf(R.mipmap.guide_scroll_1, R.mipmap.guide_scroll_2, R.mipmap.guide_scroll_3)

    /**
     * With Int.MAX_VALUE rows, every position still maps onto one of the three images, so the list
     * can keep scrolling forward without running out.
     */
    override fun getItemCount(): Int = Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(context)
        imageView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 宽度铺满，高度按图片比例
        imageView.adjustViewBounds = true
        // adjustViewBounds already sizes the height to the image ratio, so FIT_XY fills those
        // bounds without visibly stretching the picture.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position modulo 3 picks the image. Position 4 gives 4 % 3 = 1, the second picture,
        // so the order repeats 1, 2, 3, 1, and so on.
        holder.imageView.setImageResource(mImages[position % mImages.size])
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
