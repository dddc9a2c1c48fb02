/*
 * Binds each LoveEntity list entry to an item_list_home row: the avatar, album count, name, city,
 * age and profession fill their views directly, while a tag badge, a distance label and a
 * last-online label are chosen from flag fields on the entry. Clicks on the whole row and on the
 * collection button are registered as child clicks, so the listener set on the adapter gets both.
 * Views are reused between rows, so every visibility and style is set again on each bind and none
 * is left from an earlier item.
 */
package com.norvebex.wwh.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.base.utils.ImageHelper
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.LoveEntity

class LoveAdapter(list: ArrayList<LoveEntity.DataBean.ListBean>) : BaseAdapter<LoveEntity.DataBean.ListBean, BaseViewHolder>(R.layout.item_list_home, list) {

    override fun convert(helper: BaseViewHolder, item: LoveEntity.DataBean.ListBean) {
        // The row and the collection button both report through the child-click path; the listener
        // tells them apart by view id.
        helper.addOnClickListener(R.id.item_home_layout)
        helper.addOnClickListener(R.id.item_home_collection)
        val imageView: ImageView = helper.getView(R.id.item_home_img)
        // The !! throws if avatar is null, and the ?. skips loading when the helper returns no
        // request.
        ImageHelper.loadRCImage(mContext, item.avatar!!)?.into(imageView)
        // Turns the count into text, so 3 becomes "3".
        helper.setText(R.id.item_home_album_count, item.album_count.toString() + "")
        helper.setText(R.id.item_home_name, item.nickname)
        val tagImageView = helper.getView<ImageView>(R.id.iv_tag)
        // The collection button gets the same fixed followed text, colour and background for every
        // item, whatever the entry holds.
        val textView = helper.getView<TextView>(R.id.item_home_collection)!!
        textView.text = "已关注"
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.app_c))
        textView.setBackgroundResource(R.drawable.px6_cccccc_bai)

        // Hiding the badge first covers any vip value other than 0, 1 or 2, which no branch below
        // matches.
        tagImageView.visibility = View.GONE

        // Only the sex 1 branch looks at vip, and only vip 1 shows a badge; any other sex value is
        // read as female.
        if (item.sex == 1) {
            when (item.vip) {
                0 -> {
                    tagImageView.visibility = View.GONE
                }
                1 -> {
                    tagImageView.visibility = View.VISIBLE
                    tagImageView.setImageResource(R.mipmap.vip)
                }
                2 -> {
                    tagImageView.visibility = View.GONE
                }
            }
        } else { //女性
            // goddess wins over real, so an entry with goddess 1 and real 1 shows the goddess
            // badge only.
            if (item.goddess == 1) {// 女神
                tagImageView.visibility = View.VISIBLE
                tagImageView.setImageResource(R.mipmap.nvshen)
            } else {
                if (item.real == 1) {
                    tagImageView.visibility = View.VISIBLE
                    tagImageView.setImageResource(R.mipmap.zhenren)
                } else {
                    tagImageView.visibility = View.GONE
                }
            }
        }
        val distance = helper.getView<TextView>(R.id.item_home_distance)
        // A hidden distance always shows 保密, even when a distance is present; a null or empty
        // distance shows 未知.
        if (item.distanceHide == 1) {
            distance.text = "保密"
        } else {
            when {
                TextUtils.isEmpty(item.distance) -> {
                    distance.text = "未知"
                }
                else -> {
                    distance.text = item.distance
                }
            }
        }
        helper.setText(R.id.item_home_city, item.locationCity)
        // An age of 25 becomes "25岁".
        helper.setText(R.id.item_home_age, item.age.toString() + "岁")
        helper.setText(R.id.item_home_profession, item.profession)

        val lastLoginTime = helper.getView<TextView>(R.id.last_login_time)
        // The label is shown again here because the empty-lastOnline check below may have hidden
        // it on a reused view.
        lastLoginTime.visibility = View.VISIBLE
        if (item.onlineTimeHide == 1) {
            lastLoginTime.text = "保密"
            lastLoginTime.setTextColor(ContextCompat.getColor(lastLoginTime.context, R.color.app_jiu))
            lastLoginTime.setBackgroundResource(R.drawable.bg_18)
        } else {
            // lastOnline is set first and then replaced by the online text when online is 1.
            lastLoginTime.text = item.lastOnline
            if (item.online == 1) {
                lastLoginTime.text = "在线"
                lastLoginTime.setTextColor(Color.WHITE)
                lastLoginTime.setBackgroundResource(R.drawable.bg_19)
            } else {
                lastLoginTime.setTextColor(ContextCompat.getColor(lastLoginTime.context, R.color.app_jiu))
                lastLoginTime.setBackgroundResource(R.drawable.bg_18)
            }
            // An empty or null lastOnline hides the label even when online is 1.
            if (TextUtils.isEmpty(item.lastOnline)) {
                lastLoginTime.visibility = View.GONE
            }
        }
    }
}
