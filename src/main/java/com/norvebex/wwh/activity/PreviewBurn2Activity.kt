/*
 * Shows a swipeable full-screen preview of album items (images or videos) with a "position/total"
 * title, a burn toggle icon and a delete action. The list comes back from PreviewBurn2Presenter
 * through onData, which builds one UploadMediaPreviewFragment per item. Clicks call the presenter,
 * and its replies arrive through setAlbumBurn, onDelete, onToast and onProgress. The data list and
 * the fragment list share indices, and the pager's current position indexes both, so deletes must
 * remove from both at that same index.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.fragment.UploadMediaPreviewFragment
import com.norvebex.wwh.presenter.PreviewBurn2Presenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.ViewPagerFixed

import kotlinx.android.synthetic.main.activity_preview_burn.*

class PreviewBurn2Activity:BaseActivity(),PreviewBurn2Presenter.Listener {
    companion object {
        /**
         * Packs the starting index and the album list as extras under the keys "currentItem" and
         * "data", then starts this activity from the given one.
         */
        fun open(context: Activity, currentItem: Int, data: ArrayList<UserEntity.DataBean.AlbumsBean>) {
            val intent = Intent()
            intent.putExtra("currentItem", currentItem)
            intent.putExtra("data", data)
            intent.setClass(context, PreviewBurn2Activity::class.java)
            context.startActivity(intent)
        }
    }

    // Scratch counter for the delete rule, recomputed on each delete click: the number of items
    // whose label is 1 or 2.
    private var num:Int = 0
    // Item list indexed by pager position; replaced wholesale by onData and shrunk by onDelete.
    private var data: ArrayList<UserEntity.DataBean.AlbumsBean> = ArrayList()
    // Holds the loading dialog from onProgress(true) so a later onProgress(false) can dismiss it.
    var mQMUITipDialog: QMUITipDialog? = null
    private var presenter: PreviewBurn2Presenter? = null
    private var mFragments = ArrayList<Fragment>()
    private var adapter:ViewPagerAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_preview_burn)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        // The presenter gets this activity as its Listener, so all its results come back through
        // the overridden callbacks below.
        presenter = PreviewBurn2Presenter(this)
        presenter?.let {
            it.init()
        }
        /**
         * viewPager监听事件
         */
        vp_preview_burn_img.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // Refreshes the title and burn icon while scrolling; for example, position 2 in a list
            // of 5 shows "3/5". An isBurn of 1 shows open_vip_yes; any other value shows
            // open_vip_no.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                tv_preview_burn_title.text = "" + (position + 1) + "/" + data.size
                if (data[position].isBurn == 1) {
                    Glide.with(this@PreviewBurn2Activity)
                            .load(R.drawable.open_vip_yes)
                            .into(iv_preview_burn_select)
                } else {
                    Glide.with(this@PreviewBurn2Activity)
                            .load(R.drawable.open_vip_no)
                            .into(iv_preview_burn_select)
                }
            }

            override fun onPageSelected(position: Int) {
            }

        })
        tv_preview_burn_title.text = "" + (vp_preview_burn_img.currentItem + 1) + "/" + data.size
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.let {
            it.destroy()
        }
    }


    // Stores the list, then maps each item to a fragment: mediaType 1 becomes "video/mp4", any
    // other value becomes "image/jpeg", and the item's image is the path.
    override fun onData(data: ArrayList<UserEntity.DataBean.AlbumsBean>, currentItem: Int) {
        this@PreviewBurn2Activity.data = data
        for (i in 0 until data.size) {
            var i = data[i]
            val itemMedia = LocalMedia()
            if (i.mediaType == 1) {
                itemMedia.setMimeType("video/mp4")
            } else {
                itemMedia.setMimeType("image/jpeg")
            }
            itemMedia.setPath(i.image)
            mFragments.add(UploadMediaPreviewFragment(itemMedia))
        }
        adapter = ViewPagerAdapter(supportFragmentManager, null, mFragments)
        vp_preview_burn_img.adapter = adapter
        // Set after the adapter is attached, so the requested index refers to pages that exist.
        vp_preview_burn_img.currentItem = currentItem
    }

    // Removes the current item from data and from the adapter's fragments at the same index,
    // keeping them aligned before the pager is notified. An empty list closes the screen.
    override fun onDelete() {
        this.data?.let {
            it.removeAt(vp_preview_burn_img.currentItem)
        }
        adapter?.fragments?.let {
            it.removeAt(vp_preview_burn_img.currentItem)
        }
        adapter?.notifyDataSetChanged();
        tv_preview_burn_title.text = "" + (vp_preview_burn_img.currentItem + 1) + "/" + data.size
        if (this.data.size == 0) {
            finish()
        }
    }

    // Appends a fragment for every item in data to mFragments, then attaches a new adapter; the
    // pager position is not restored here.
    fun updateFragment() {
        for (i in 0 until data.size) {
            var i = data[i]
            val itemMedia = LocalMedia()
            if (i.mediaType == 1) {
                itemMedia.setMimeType("video/mp4")
            } else {
                itemMedia.setMimeType("image/jpeg")
            }
            itemMedia.setPath(i.image)
            mFragments.add(UploadMediaPreviewFragment(itemMedia))
        }
        adapter = ViewPagerAdapter(supportFragmentManager, null, mFragments)
        vp_preview_burn_img.adapter = adapter
    }


    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_preview_burn_finish ->
                //关闭当前界面
                finish()


            //是否选中阅后即焚
            R.id.iv_preview_burn_select -> {
                // Asks the presenter for the opposite state: isBurn 1 sends 0, and any other value
                // sends 1. The local flag changes only when setAlbumBurn is called back.
                val albumsBean = data[vp_preview_burn_img.currentItem]
                if (albumsBean.isBurn == 1) {
                    presenter?.let {
                        it.albumBurn(albumsBean.pictureId, 0)
                    }
                } else {
                    presenter?.let {
                        it.albumBurn(albumsBean.pictureId, 1)
                    }
                }
            }

            //删除图片
            R.id.tv_preview_burn_delete ->
                if (data.size > 0) {
                    // Counts the labelled items. With labels [1,0,0] and page 0 current, num is 1
                    // and the confirm dialog opens. With labels [1,2,0] and page 0 current, num is
                    // 2, so the item is deleted without asking. A current item with label 2 always
                    // asks first.
                    num = 0
                    for (i in 0 until data.size) {
                        if (data[i].label == 1 || data[i].label == 2) num++
                    }
                    if (num == 1 && data[vp_preview_burn_img.currentItem].label == 1) {
                        showDeleteAuthenticationDialog()//删除认证照照片删除弹框
                        return
                    }
                    if (data[vp_preview_burn_img.currentItem].label == 2) {
                        showDeleteAuthenticationDialog()//删除认证照照片删除弹框
                        return
                    }
                    presenter?.let {
                        it.deleteActivity(data[vp_preview_burn_img.currentItem].pictureId)

                    }
                }
        }
    }

    // Writes the flag and icon for whichever page is current when the reply arrives.
    override fun setAlbumBurn(isBurn:Int) {
        if (isBurn == 0) {
            data[vp_preview_burn_img.currentItem].isBurn = 0
            Glide.with(this@PreviewBurn2Activity)
                    .load(R.drawable.open_vip_no)
                    .into(iv_preview_burn_select)
        } else {
            data[vp_preview_burn_img.currentItem].isBurn = 1
            Glide.with(this@PreviewBurn2Activity)
                    .load(R.drawable.open_vip_yes)
                    .into(iv_preview_burn_select)
        }
    }

    /**
     * 绑定监听
     */
    override fun setListener() {
        // All three controls share mOnDelayClickListener, and their ids are handled in
        // widgetClick.
        iv_preview_burn_finish.setOnClickListener(mOnDelayClickListener)
        tv_preview_burn_delete.setOnClickListener(mOnDelayClickListener)
        iv_preview_burn_select.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(content: String) {
        showToast(content)
    }

    override fun onProgress(b: Boolean) {
        if (b) {
            // Replaces any earlier dialog reference without dismissing that dialog.
            mQMUITipDialog = TipDialogUtil.showLoading(this, "请求中...")
        } else {
            mQMUITipDialog?.let {
                it.dismiss()
            }
        }
    }


    // Builds a confirm dialog with a transparent window background. The custom view is set on the
    // window after show(). OK dismisses the dialog and deletes the current item; the close icon
    // only dismisses.
    private fun showDeleteAuthenticationDialog() {
        val builder = AlertDialog.Builder(this)
        val viewDialog = LayoutInflater.from(this).inflate(R.layout.view_delete_authentication, null)
        val deleteAuthenticationClose = viewDialog.findViewById<ImageView>(R.id.delete_authentication_close)!!
        val deleteAuthenticationOk = viewDialog.findViewById<TextView>(R.id.delete_authentication_ok)!!
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(viewDialog)
        }
        dialog.setOnDismissListener { dialog.dismiss() }
        deleteAuthenticationOk.setOnClickListener {
            dialog.dismiss()
            presenter?.let {
                it.deleteActivity(data[vp_preview_burn_img.currentItem].pictureId)
            }
        }
        deleteAuthenticationClose.setOnClickListener { view-> dialog.dismiss() }
    }


    // Pager adapter that loads each item's image straight into an ImageView instead of using
    // fragments.
    inner class PagerAda:PagerAdapter(){
        override fun getCount(): Int {
            return data.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view==`object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val imageView =ImageView(this@PreviewBurn2Activity)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // The image is loaded from data at the page's position, so data must hold that index
            // when the page is created.
            Glide.with(this@PreviewBurn2Activity).load(data[position].image).into(imageView)
            val view=imageView
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so removals are reflected.
            return PagerAdapter.POSITION_NONE
        }
    }
}
