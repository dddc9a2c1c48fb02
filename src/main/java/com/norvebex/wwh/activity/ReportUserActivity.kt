/*
 * Screen for reporting a user: the user taps one of five reason rows, writes a remark, attaches up
 * to six images in a grid and submits through ReportUserPresenter. The activity is the presenter's
 * Listener, so the presenter reports back through onToast and onProgress, which show a toast or
 * the loading dialog. Two fields carry the shared state. allList holds the chosen image paths
 * followed by an "Add" placeholder tile while fewer than six images are present, and reason holds
 * the label of the last tapped row. The grid's delete and preview handlers and onActivityResult
 * all edit allList and then refresh the adapter; submission hands allList, the trimmed remark and
 * reason to displayImage.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.ReleaseDynamicAddImageAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.ReportUserPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.GridSpacingItemDecoration

class ReportUserActivity : BaseActivity(), ReportUserPresenter.Listener {
    /**
     * Holds the dialog from the latest onProgress(true), so that the next onProgress(false) can
     * dismiss it.
     */
    var mQMUITipDialog: QMUITipDialog? = null
    var presenter: ReportUserPresenter? = null
    /**
     * Image paths in the order they were picked. When it is present, the "Add" placeholder is
     * always the last entry. The grid adapter is built from this list, and every handler edits it
     * before calling notifyDataSetChanged.
     */
    private var allList = ArrayList<String>()
    var adapter: ReleaseDynamicAddImageAdapter? = null
    /**
     * Stays empty until a reason row is tapped; submission passes whatever value is here at that
     * moment.
     */
    private var reason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_report_user)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        // The presenter receives this activity as its Listener and is initialised before the tip
        // text and the image grid are set up.
        presenter = ReportUserPresenter(this)
        if (presenter != null) {
            presenter!!.init()
        }
        val sp = SpannableStringBuilder("如果你在72小时内向她支付过解锁私聊/查看相册费用，则核实举报属实后，系统将自动退回相关的支付金额。")
        // onClick is empty, so the span only restyles its characters; LinkMovementMethod, set
        // below, is what lets a ClickableSpan receive touches.
        val clsp = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) { //重写此方法可以将链接去下划线 和改变颜色
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.zhu_color)
                ds.isUnderlineText = false
            }
        }
        // The end index is exclusive, so characters 14 through 21 get the bold coloured style.
        sp.setSpan(clsp, 14, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) //设置需要点击加粗的位置
        // The text is appended, so any text the layout already gives this view stays in front of
        // it.
        findViewById<TextView>(R.id.tv_report_tips)!!.append(sp)
        findViewById<TextView>(R.id.tv_report_tips)!!.movementMethod = LinkMovementMethod.getInstance()
        onImg()
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_report_finish -> {
                finish()
            }
            R.id.tv_report_submission -> {
                val edittext = findViewById<EditText>(R.id.et_report_remark)!!.text.toString()
                // Trimming means a remark made only of spaces reaches the presenter as an empty
                // string.
                val remark: String = edittext.trim()
                if (presenter != null) presenter!!.displayImage(allList, remark, reason)
            }
            // Each reason row sets reason to its own fixed label. It loads the selected drawable
            // into its own indicator and the unselected drawable into the other four, so exactly
            // one row looks chosen. Tapping the same row again just reloads the same state.
            R.id.ll_report_layout1 -> {
                reason = "发广告"
                Glide.with(this).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout5)!!)
            }
            R.id.ll_report_layout2 -> {
                reason = "骚扰/辱骂/不文明聊天"
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout5)!!)
            }
            R.id.ll_report_layout3 -> {
                reason = "色情低俗"
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout5)!!)
            }
            R.id.ll_report_layout4 -> {
                reason = "虚假照片"
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout5)!!)
            }
            R.id.ll_report_layout5 -> {
                reason = "她是骗子"
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no).into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
                Glide.with(this).load(R.drawable.open_vip_yes).into(findViewById<ImageView>(R.id.iv_report_layout5)!!)
            }
        }
    }

    override fun setListener() {
        // These seven views are the ids that widgetClick dispatches on.
        findViewById<ImageView>(R.id.iv_report_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_report_submission)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout1)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout2)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout3)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout4)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout5)!!.setOnClickListener(this)
    }

    override fun onToast(msg: String) {
        // Both callbacks post their work with runOnUiThread, so the presenter may call them from a
        // background thread.
        runOnUiThread { showToast(msg) }
    }

    override fun onProgress(show: Boolean) {
        runOnUiThread {
            if (show) {
                // Each show replaces the stored reference, and hiding dismisses only the dialog
                // that was stored last.
                mQMUITipDialog = TipDialogUtil.showLoading(this, "请求中...")
            } else {
                mQMUITipDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class has run its own teardown.
        if (presenter != null && presenter != null) presenter!!.destroy()
    }

    private fun onImg() {
        // onImg runs once from onCreate while allList is empty, so the grid starts with only the
        // placeholder tile.
        allList.add("Add")
        if (adapter == null) {
            adapter = ReleaseDynamicAddImageAdapter(allList)
            // Three columns with vertical scrolling turned off, so at most six tiles sit in two
            // fixed rows inside the page.
            val gridLayoutManager: GridLayoutManager = object : GridLayoutManager(this@ReportUserActivity, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            findViewById<RecyclerView>(R.id.rv_report_list)!!.layoutManager = gridLayoutManager
            findViewById<RecyclerView>(R.id.rv_report_list)!!.addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x20), false))
            findViewById<RecyclerView>(R.id.rv_report_list)!!.itemAnimator = DefaultItemAnimator()
            findViewById<RecyclerView>(R.id.rv_report_list)!!.adapter = adapter
        } else {
            adapter!!.setNewData(allList)
        }
        onItemChildClick()
    }

    private fun onItemChildClick() {
        if (adapter != null) {
            adapter!!.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, i: Int ->
                val o = adapter.data[i] as String
                if (!TextUtils.isEmpty(o)) {
                    when (view!!.id) {
                        R.id.image_clean -> {
                            // remove drops the first entry equal to the tapped path. If the list
                            // then holds fewer than six entries and no placeholder, the
                            // placeholder is appended at the end, so it stays last.
                            allList.remove(o)
                            if (allList.size < 6 && !allList.contains("Add")) allList.add("Add")
                            this@ReportUserActivity.adapter?.notifyDataSetChanged()
                        }
                        R.id.imageView -> if ("Add" == o) {
                            // With the placeholder present, this count is the number of free
                            // slots. For example, two images plus "Add" give allList.size 3, so 6
                            // - 3 + 1 = 4 more may be picked, which keeps the total at six.
                            PictureUtil.selectImage(this@ReportUserActivity, 6 - allList.size + 1)
                        } else {
                            // The preview list drops every entry containing "Add". Because the
                            // placeholder is always last, grid position i is also position i in
                            // this list.
                            val list = ArrayList<String>()
                            for (item in allList.indices) {
                                val j = allList[item]
                                if (!j.contains("Add")) list.add(allList[item])
                            }
                            PrivacyReleaseActivity.open(this@ReportUserActivity, list, i)
                        }
                    }
                } else PictureUtil.selectImage(this@ReportUserActivity, 6)
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 188 is handled; other results and cancelled picks leave the grid
        // unchanged.
        if (requestCode == 188) {
            if (resultCode == Activity.RESULT_OK) {
                val list = ArrayList<String>()
                val resultList = PictureSelector.obtainMultipleResult(data)
                // An empty pick returns before allList is touched.
                if (resultList.isEmpty()) return
                for (media in resultList) {
                    val mimeType = media.mimeType
                    // Non-image media are skipped. An image whose real path is null is skipped too.
                    if (PictureMimeType.isHasImage(mimeType)) { //图片
                        val path: String? = PathUtil.getRealPathFromUri(media.path)
                        if (path != null) list.add(path)
                    }
                }
                // New paths land after the placeholder, which is then moved back to the end. Two
                // images plus "Add" with three picks gives five images plus "Add". Two images plus
                // "Add" with four picks gives six images and no placeholder.
                allList.addAll(list)
                if (allList.contains("Add")) {
                    allList.remove("Add")
                    if (allList.size < 6) allList.add("Add")
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Starts the report screen from the given activity and puts the reported user's id in the
         * intent under the "user_id" extra.
         */
        fun open(context: Activity, user_id: Int) {
            val intent = Intent()
            intent.putExtra("user_id", user_id)
            intent.setClass(context, ReportUserActivity::class.java)
            context.startActivity(intent)
        }
    }
}
