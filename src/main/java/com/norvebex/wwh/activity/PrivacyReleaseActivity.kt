/*
 * A full-screen image viewer that pages through a list of image sources handed over through the
 * launching intent, starting at a chosen index. The companion open() puts the list and the start
 * index into the intent. onCreate reads them back, sets up the pager and keeps an "n/total"
 * counter in step with the visible page. Each page is an ImageView loaded by Glide, and tapping
 * any image closes the screen.
 */
package com.norvebex.wwh.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy_release.*

class PrivacyReleaseActivity : BaseActivity() {

    // Set in onCreate before it is attached to the pager; it reads allList on each call.
    private lateinit var adapter: PagerAda
    // Sets the page count and the counter's total.
    private var allList = arrayListOf<String>()
    private var currentItem = 0


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_privacy_release)
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // statusBarColor needs API 21, so the layout flags and black bar are applied only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.BLACK
        }

        // The !! throws if the extra is absent, so the screen has to be started with a list, as
        // open() does.
        allList = intent.getStringArrayListExtra("allList")!!
        // With one image a "1/1" counter says nothing, so it is hidden.
        if (allList.size == 1)
            tv_privacy_release_title.visibility = View.GONE
        currentItem = intent.getIntExtra("currentItem", 0)
        adapter = PagerAda()
        vp_privacy_release_img.adapter = adapter
        vp_privacy_release_img.currentItem = currentItem
        vp_privacy_release_img.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pages are zero-based: page 2 of 5 shows "3/5".
                tv_privacy_release_title.text = "${(position + 1)}" + "/" + "${allList.size}"
            }
        })
        // The start page is set before the listener is added, so the first counter text is written
        // here.
        tv_privacy_release_title.text =
            "${(vp_privacy_release_img.currentItem + 1)}" + "/" + "${allList.size}"
    }

    override fun setListener() {
    }


    override fun widgetClick(v: View) {

    }

    companion object {
        fun open(context: Activity, allList: ArrayList<String>, currentItem: Int) {
            val intent = Intent()
            intent.putExtra("allList", allList)
            intent.putExtra("currentItem", currentItem)
            intent.setClass(context, PrivacyReleaseActivity::class.java)
            context.startActivity(intent)
        }
    }

    inner class PagerAda : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view === `object`
        }

        override fun getCount(): Int {
            return allList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imgView = ImageView(this@PrivacyReleaseActivity)
            imgView.scaleType = ImageView.ScaleType.FIT_CENTER
            imgView.setOnClickListener { finish() }
            Glide.with(this@PrivacyReleaseActivity).load(allList[position]).into(imgView)
            container.addView(imgView)
            return imgView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            return container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE
        }
    }

}
