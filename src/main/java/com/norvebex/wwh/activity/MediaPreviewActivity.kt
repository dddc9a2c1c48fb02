/*
 * Shows a swipeable full-screen preview of album items, one MediaPreviewFragment per item, with a
 * "current/total" counter. The item list, start index and user id travel in the Intent built by
 * open. onCreate only requests the current user's info, and init builds the pager once that
 * request succeeds, so every page depends on the network result. A failed request closes the
 * screen.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.view.LoadView
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.im.entity.EUserInfo
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.fragment.MediaPreviewFragment
import kotlinx.android.synthetic.main.activity_media_preview.*

class MediaPreviewActivity : AppCompatActivity(), MediaPreviewFragment.OnShowListener {
    private var mPosition: Int = 0
    private var mediaPreviewFragment: MediaPreviewFragment? = null
    private var mFragments: ArrayList<Fragment> = arrayListOf()

    // The status bar is hidden before the layout is set. The pager is filled later and
    // asynchronously by getUserInfo, so view_pager stays empty until the request returns.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarVisibility(this, false)
        setContentView(R.layout.activity_media_preview)
        getUserInfo()
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    // Runs from the success callback with the fetched user. Each list element is cast to
    // AlbumBean, so the extra must hold only that type, which open provides.
    fun init(userEntity: EUserInfo) {
        val list = intent.getSerializableExtra(SELECTED_DATA) as ArrayList<*>
        val position: Int = intent.getIntExtra(POSITION, 0)
        val userId = intent.getIntExtra("userId", 0)
        mFragments = arrayListOf()
        for (item in list) {
            mediaPreviewFragment = MediaPreviewFragment(item as UserDetailsEntity.DataBean.TargetBean.AlbumBean, userEntity, userId)
            mediaPreviewFragment?.setOnShowListener(this)
            mFragments.add(mediaPreviewFragment!!)
        }

        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, null, mFragments, 1)
        // Setting currentItem before the listener is attached triggers no onPageSelected, so the
        // counter is written by hand here. For example, position 2 of 5 items shows 3/5.
        view_pager.currentItem = position
        mPosition = position
        tv_position.text = "${position + 1}" + "/" + mFragments.size.toString()

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mPosition = position
                tv_position.text = "${position + 1}" + "/" + mFragments.size.toString()
            }
        })
    }

    override fun onShow(isShow: Boolean) {
    }

    // On error the loader is hidden, the exception message is toasted and the activity finishes,
    // so the preview never opens without user info.
    private fun getUserInfo() {
        val loadView = LoadView.obtain(this).show()

        ApiRequest.obtain(this).getUserInfo()
            .execute(object : NetBack<EUserInfo>() {
                override fun onSuccess(data: EUserInfo, json: String?) {
                    loadView.hide()
                    init(data)
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                    finish()
                }
            })
    }

    // These extra keys are shared by open and init. The "userId" key is a literal in both places
    // and must be kept identical.
    companion object {
        private const val SELECTED_DATA = "data"
        private const val POSITION = "position"
        fun open(
            context: Context,
            data: ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>,
            selectPosition: Int,
            userId: Int
        ) {
            context.startActivity(
                Intent(context, MediaPreviewActivity::class.java)
                    .putExtra(SELECTED_DATA, data)
                    .putExtra(POSITION, selectPosition)
                    .putExtra("userId", userId)
            )
        }
    }
}
