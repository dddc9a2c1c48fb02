/*
 * Lets the user choose one album photo out of a list and submit it. The list arrives as a
 * serializable Intent extra and is shown in a three-column grid. Tapping an item gives that item
 * fee 1 and all others fee 0, records its pictureId and sets the changed flag b. Confirm then
 * calls presenter.albumFee(pictureId), or simply closes the screen if nothing was tapped. The
 * presenter reports back through the Listener callbacks onToast and onProgress.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.SettingEnvelopesAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.presenter.SettingEnvelopesPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

import java.util.ArrayList

/**
 * 设置解锁上传照片金币
 */
class SettingEnvelopesActivity : BaseActivity(), SettingEnvelopesPresenter.Listener {

    companion object {
        /**
         * The caller must pass an ArrayList so it can travel as a Serializable extra under the key
         * "data".
         */
        fun open(context: Activity, data: ArrayList<UserEntity.DataBean.AlbumsBean>) {
            val intent = Intent()
            intent.putExtra("data", data)
            intent.setClass(context, SettingEnvelopesActivity::class.java)
            context.startActivity(intent)
        }
    }
    // 当前修改的图片ID
    private var pictureId = 0
    // 是不是修改了
    private var b = false
    // 解锁数据
    private var data = java.util.ArrayList<UserEntity.DataBean.AlbumsBean>()
    // 表示器
    private var presenter:SettingEnvelopesPresenter ?= null

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_setting_envelopes)
        super.onCreate(savedInstanceState)
        val window = window
        window.statusBarColor = resources.getColor(R.color.zhu_color)
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.WHITE)
        presenter = SettingEnvelopesPresenter(this)
        val intent = intent
        if (intent != null) {
            // The extra is read back under the same "data" key used in open.
            data = intent.getSerializableExtra("data") as ArrayList<UserEntity.DataBean.AlbumsBean>
            setData()
        }
    }

    // 设置监听器
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_setting_envelopes_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_setting_envelopes_ok)!!.setOnClickListener(this)
    }

    // 点击事件
    override fun widgetClick(v: View) {
        when(v.id){
            R.id.iv_setting_envelopes_finish -> finish()
            R.id.tv_setting_envelopes_ok->{
                if (b){
                    presenter?.albumFee(pictureId)
                }else{
                    finish()
                }
            }
        }
    }

    // 设置数据
    private fun setData(){
        val envelopesAdapter = SettingEnvelopesAdapter(data)
        // Vertical scrolling is turned off, so the grid itself never scrolls.
        val layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_setting_envelopes_list)!!.layoutManager = layoutManager
        // Three columns with x10 spacing between them; the false argument leaves no spacing at the
        // outer edges.
        findViewById<RecyclerView>(R.id.rv_setting_envelopes_list)!!.addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x10), false))
        findViewById<RecyclerView>(R.id.rv_setting_envelopes_list)!!.itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_setting_envelopes_list)!!.adapter = envelopesAdapter
        // The handler fires for item child views. Example: with three items, a tap on index 2
        // leaves fees [0, 0, 1] and pictureId = data[2].pictureId. A later tap on index 0 resets
        // this to [1, 0, 0].
        envelopesAdapter.setOnItemChildClickListener { _, _, i ->
            b = true
            for (index in 0 until data.size) {
                data[index].fee = 0
            }
            data[i].fee = 1
            pictureId = data[i].pictureId
            // The whole list is redrawn, because every item's fee may have changed, not only the
            // tapped one.
            envelopesAdapter.notifyDataSetChanged()
        }
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onProgress(b: Boolean) {
        // Here b is the parameter and hides the changed flag of the same name; true shows the
        // loading spinner and false hides it.
        findViewById<ProgressBar>(R.id.loading)!!.visibility =  if (b) View.VISIBLE else View.GONE
    }

}
