/*
 * Binds HomeEntity user entries to home list rows and keeps any userId from showing twice. The
 * constructor drops every entry whose userId repeats within the given list, then hands the rest to
 * setNewData. addData filters each batch the same way on ImMain.threadTool, also drops users
 * already in the adapter's data, and posts the result to the main thread. convert fills one row
 * per entry and resets view visibility on every bind, because rows are reused.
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
import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.im.ImMain

class UserAdapter(list:ArrayList<HomeEntity.DataBean.ListBean>): BaseAdapter<HomeEntity.DataBean.ListBean, BaseViewHolder>(R.layout.item_list_home, list) {

    /**
     * An entry is dropped when another position holds the same userId, so no copy of a repeated
     * userId survives: userIds [5, 7, 5] leave only [7].
     */
    init {
        //只保留userId在列表中不重复的条目
        val list1= ArrayList<HomeEntity.DataBean.ListBean>()
        list.forEach {
            var exist=false
            list.forEach { value->
                if (it.userId==value.userId&&list.indexOf(it)!=list.indexOf(value)){
                    exist=true
                    // return@forEach ends only this call of the inner lambda, not the loop, but
                    // exist stays true, so the outer entry is still skipped.
                    return@forEach
                }
            }
            if (!exist){
                list1.add(it)
            }
        }
        setNewData(list1)
    }

    /**
     * The new rows appear only after the posted main-thread call. If ImMain.threadTool is null,
     * the safe call submits nothing and the batch is lost. Example: data holding userId 3 and
     * newData with userIds [3, 4, 4, 6] gives [3, 6] after the first pass and [6] after the
     * second.
     */
    override fun addData(newData: Collection<HomeEntity.DataBean.ListBean>) {
        ImMain.threadTool?.submit(object:Runnable{
            override fun run() {
                val list=ArrayList<HomeEntity.DataBean.ListBean>()
                val list1=ArrayList<HomeEntity.DataBean.ListBean>()
                newData.forEach {
                    var exist=false
                    newData.forEach { value->
                        if (it.userId==value.userId&&newData.indexOf(it)!=newData.indexOf(value)){
                            exist=true
                            return@forEach
                        }
                    }
                    if (!exist){
                        list.add(it)
                    }
                }
                //去掉已在适配器数据中的用户
                list.forEach {
                    var exist=false
                    data.forEach { value->
                        if (it.userId==value.userId){
                            exist=true
                            return@forEach
                        }
                    }
                    if (!exist){
                        list1.add(it)
                    }
                }
                // super@UserAdapter reaches the base addData rather than this override, which
                // would filter and resubmit again; it is posted through ImMain.mainHandler instead
                // of running on the worker thread.
                ImMain.mainHandler.post { super@UserAdapter.addData(list1) }
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: HomeEntity.DataBean.ListBean) {
        helper.addOnClickListener(R.id.item_home_layout)
        helper.addOnClickListener(R.id.item_home_collection)
        val imgView: ImageView = helper.getView(R.id.item_home_img)
        // avatar must be non-null here, because the !! throws otherwise.
        ImageHelper.loadRCImage(mContext, item.avatar!!)?.into(imgView)
        helper.setText(R.id.item_home_album_count,""+item.albumCount)
        helper.setText(R.id.item_home_name,item.nickname)
        if (TextUtils.isEmpty(item.locationCity)){
            helper.setText(R.id.item_home_city,"未知")
        }else{
            helper.setText(R.id.item_home_city,item.locationCity)
        }
        val collectionView: TextView = helper.getView(R.id.item_home_collection)
        if (item.likeTarget){
            collectionView.text="已关注"
            collectionView.setTextColor(ContextCompat.getColor(mContext,R.color.app_love))
            collectionView.setBackgroundResource(R.drawable.px6_ff92ae_bai)
        }else{
            collectionView.text="关注"
            collectionView.setTextColor(ContextCompat.getColor(mContext,R.color.app_c))
            collectionView.setBackgroundResource(R.drawable.px6_cccccc_bai)
        }
        val tagView: ImageView = helper.getView(R.id.iv_tag)
        val activeContactView: TextView = helper.getView(R.id.item_home_active_contact)
        // The tag starts hidden on each bind, so a reused row never keeps an earlier user's badge.
        // For sex other than 1, goddess wins over real, so an entry with both set shows the
        // goddess badge.
        tagView.visibility= View.GONE
        if (item.sex == 1) {//男
            if (item.vip == 1) {//会员
                tagView.visibility= View.VISIBLE
                tagView.setImageResource(R.mipmap.vip)
            }
            activeContactView.visibility= View.GONE
        } else {//女
            if (item.goddess == 1) {//女神
                tagView.visibility= View.VISIBLE
                tagView.setImageResource(R.mipmap.nvshen)
            } else if (item.real == 1) {//真人认证
                tagView.visibility= View.VISIBLE
                tagView.setImageResource(R.mipmap.zhenren)
            }
            if (item.activeContact == 1) {//社交账号
                activeContactView.visibility= View.VISIBLE
                activeContactView.text="社交账号"
            }else{
                activeContactView.visibility= View.GONE
            }
        }
        val distanceView: TextView = helper.getView(R.id.item_home_distance)
        // distanceHide wins over any distance value. An empty or null distance shows the unknown
        // placeholder; otherwise the value is shown as is.
        if (item.distanceHide == 1) {//保密
            distanceView.text="保密"
        } else if (TextUtils.isEmpty(item.distance)) {
            distanceView.text="未知"
        } else {
            distanceView.text=""+item.distance
        }
        helper.setText(R.id.item_home_age,""+item.age+"岁")
        helper.setText(R.id.item_home_profession,item.profession)
        val lastLoginView: TextView = helper.getView(R.id.last_login_time)
        // Visibility is restored on each bind because the empty-lastOnline check below may have
        // hidden this reused view. When online is 1, the online label replaces the lastOnline
        // text, yet an empty lastOnline still hides the view even for an online user.
        lastLoginView.visibility= View.VISIBLE
        if (item.onlineTimeHide==1) {//保密
            lastLoginView.text="保密"
            lastLoginView.setTextColor(ContextCompat.getColor(lastLoginView.context,R.color.app_jiu))
            lastLoginView.setBackgroundResource(R.drawable.bg_18)
        } else {
            lastLoginView.text=item.lastOnline
            if (item.online == 1) {
                lastLoginView.text="在线"
                lastLoginView.setTextColor(Color.WHITE)
                lastLoginView.setBackgroundResource(R.drawable.bg_19)
            } else {
                lastLoginView.setTextColor(ContextCompat.getColor(lastLoginView.context,R.color.app_jiu))
                lastLoginView.setBackgroundResource(R.drawable.bg_18)
            }
            if (TextUtils.isEmpty(item.lastOnline)) {
                lastLoginView.visibility= View.GONE
            }
        }
    }
}
