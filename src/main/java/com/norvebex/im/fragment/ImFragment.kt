package com.norvebex.im.fragment

import android.content.Context
import android.widget.TextView
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.wwh.R

import io.rong.imkit.RongIM
import io.rong.imkit.manager.IUnReadMessageObserver
import io.rong.imlib.model.Conversation

import java.lang.ref.WeakReference

class ImFragment : BaseFragment() {
    override fun createView(): Int = R.layout.fragment_im

    override fun initialize() {
        mBaseView?.setHeader(null)
        RongIM.getInstance().addUnReadMessageCountChangedObserver({
            try {
                if (it > 0) {
                    requireView().findViewById<TextView>(R.id.tv_sys_msg_unread_sum)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_sys_msg_unread_sum)?.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }, Conversation.ConversationType.SYSTEM)

        val mFragmentList = ArrayList<Fragment>()
        mFragmentList.add(ImConversationListFragment())
        mFragmentList.add(ImSystemListFragment())

        val mTitle = ArrayList<String>()
        mTitle.add("聊天")
        mTitle.add("系统消息")

        val adapter = ViewPagerAdapter(childFragmentManager, mTitle, mFragmentList, 1)
        requireView().findViewById<ViewPager>(R.id.view_pager)!!.adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_layout)!!.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        (requireView().findViewById<TextView>(R.id.tv_push_setting))!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 8: open the push settings page
                ModuleCmnct.get().execute(8, WeakReference<Context>(activity), "")
            }
        })
    }
}
