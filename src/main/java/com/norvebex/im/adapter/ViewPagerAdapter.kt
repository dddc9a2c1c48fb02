/*
 * Feeds a mutable list of Fragments to a ViewPager and ties each page to its Fragment instance
 * rather than its index. getItemId gives every Fragment an id from its identity, and
 * getItemPosition reports the Fragment's current index, or POSITION_NONE once it has left the
 * list, so notifyDataSetChanged moves or drops the matching pages.
 */
package com.norvebex.im.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * Fragment 分页适配器；titles 为 TabLayout 的标题，可为 null。
 * fragments 可以增删，之后调用 notifyDataSetChanged 刷新
 */
class ViewPagerAdapter(
    fm: FragmentManager,
    private val titles: List<String>?,
    var fragments: ArrayList<Fragment>?,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {

    /**
     * Uses BEHAVIOR_SET_USER_VISIBLE_HINT as the default; that constant is deprecated, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    constructor(fm: FragmentManager, titles: List<String>?, fragments: ArrayList<Fragment>?) :
            this(fm, titles, fragments, BEHAVIOR_SET_USER_VISIBLE_HINT)

    override fun getItem(position: Int): Fragment = fragments!![position]

    /**
     * A null list counts as no pages, so getItem is not asked for a position.
     */
    override fun getCount(): Int = fragments?.size ?: 0

    /**
     * 以 Fragment 本身区分页面，增删后各页仍对应原来的 Fragment
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments!![position]).toLong()

    override fun getItemPosition(`object`: Any): Int {
        // Fragment's equals is identity, so this finds the exact instance; a removed Fragment gets
        // -1 and becomes POSITION_NONE.
        val index = fragments?.indexOf(`object`) ?: -1
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}
