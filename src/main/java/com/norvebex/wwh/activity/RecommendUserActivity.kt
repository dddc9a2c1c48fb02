/*
 * Lets the user recommend another user by picking one of two reasons, typing a remark and
 * attaching up to six photos, then hands these to RecommendUserPresenter. The photo grid is backed
 * by allList, which holds image paths plus a trailing "Add" placeholder while fewer than six
 * photos are chosen. The grid click handler, the picker result in onActivityResult and the delete
 * button all edit allList and then refresh the shared adapter. The presenter reports back through
 * onToast and onProgress, which switch to the UI thread before touching views.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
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
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.ReleaseDynamicAddImageAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.RecommendUserPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.GridSpacingItemDecoration

class RecommendUserActivity : BaseActivity(), RecommendUserPresenter.Listener {
    var presenter: RecommendUserPresenter? = null
    var mQMUITipDialog: QMUITipDialog? = null
    var adapter: ReleaseDynamicAddImageAdapter? = null
    /**
     * Shared with the adapter as its data list, so in-place edits show up after
     * notifyDataSetChanged.
     */
    private var allList = ArrayList<String>()
    /**
     * Stays empty until one of the two reason rows is tapped, and is passed to the presenter as it
     * is.
     */
    private var reason = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_recommend_user)
        super.onCreate(savedInstanceState)
        val window = getWindow()
        window.setStatusBarColor(Color.WHITE)
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = RecommendUserPresenter(this)
        if (null != presenter) {
            presenter!!.init()
        }
        val builder = SpannableStringBuilder(
                "如果你认为TA是靠谱值得推荐的，经我们核实靠谱后系统将自动奖励若干颜值币")
        findViewById<TextView>(R.id.tv_report_tips)!!.append(builder)
        findViewById<TextView>(R.id.tv_report_tips)!!.setMovementMethod(LinkMovementMethod.getInstance())
        onImg()
    }

    override fun widgetClick(v: View) {
        when (v.getId()) {
            R.id.iv_report_finish -> finish()
            R.id.tv_report_submission -> {
                val remark: String = findViewById<EditText>(R.id.et_report_remark)!!.getText().toString()
                if (null != presenter) {
                    // allList is passed with the "Add" placeholder still in it whenever fewer than
                    // six photos are chosen.
                    presenter!!.displayImage(allList, remark.trim(), reason)
                }
            }
            // Tapping a row sets reason to "1" and swaps the two icons so that only the tapped row
            // shows as selected.
            R.id.ll_report_layout1 -> {
                reason = "1"
                val open_vip_yes = R.drawable.open_vip_yes
                val open_vip_no = R.drawable.open_vip_no
                Glide.with(this).load(open_vip_yes)
                        .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(open_vip_no)
                        .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
            }
            R.id.ll_report_layout2 -> {
                reason = "2"
                val open_vip_no = R.drawable.open_vip_no
                val open_vip_yes = R.drawable.open_vip_yes
                Glide.with(this).load(open_vip_no)
                        .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(open_vip_yes)
                        .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
            }
            else -> {
            }
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_report_finish)!!
                .setOnClickListener(this)
        findViewById<TextView>(R.id.tv_report_submission)!!
                .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout1)!!
                .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_layout2)!!
                .setOnClickListener(this)
    }

    override fun onToast(msg: String) {
        // Posting to the UI thread lets the presenter call this from any thread.
        runOnUiThread { showToast(msg) }
    }

    override fun onProgress(boolean: Boolean) {
        runOnUiThread {
            if (boolean) {
                // The loading dialog is kept so that a later onProgress(false) can dismiss it; if
                // nothing has been shown yet, the dismiss is skipped.
                mQMUITipDialog = TipDialogUtil.showLoading(this, "请求中...")
            } else {
                if (null != mQMUITipDialog) {
                    mQMUITipDialog!!.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != presenter) {
            if (null != presenter) {
                presenter!!.destroy()
            }
        }
    }

    private fun onImg() {
        // Adds the placeholder tile that opens the picker, so an empty selection still shows one
        // tile.
        allList.add("Add")
        if (null == adapter) {
            adapter = ReleaseDynamicAddImageAdapter(allList)
            // Three columns with vertical scrolling turned off, so the grid never scrolls on its
            // own.
            val mgr: GridLayoutManager = object : GridLayoutManager(this, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            findViewById<RecyclerView>(R.id.rv_report_list)!!.setLayoutManager(mgr) //设置它的LayoutManager
            //下边的代码是  设置 自定义的格子分割线
            findViewById<RecyclerView>(R.id.rv_report_list)!!
                    .addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x20), false)) //下边的代码是添加动画效果
            //item的删除和添加动画
            findViewById<RecyclerView>(R.id.rv_report_list)!!
                    .setItemAnimator(DefaultItemAnimator())
            findViewById<RecyclerView>(R.id.rv_report_list)!!
                    .setAdapter(adapter)
        } else if (null != adapter) {
            // On later calls the adapter already exists and is only given the list again.
            adapter!!.setNewData(allList)
        }
        // The child click listener is set again on each call, replacing the earlier one.
        onItemChildClick()
    }

    private fun onItemChildClick() {
        if (null != adapter) {
            adapter!!.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapters, view, position ->
                val File: String = adapters.getData().get(position) as String
                if (!TextUtils.isEmpty(File)) {
                    when (view.getId()) {
                        R.id.imageView -> if ("Add" == File) {
                            // The picker limit is the free space left: with two photos plus "Add"
                            // (size 3), 6 − 3 + 1 = 4 more may be picked, giving six in total.
                            PictureUtil.selectImage(this, 6 - allList.size + 1)
                        } else {
                            // The preview gets the list without the placeholder. Because "Add"
                            // only ever sits last, the adapter position still points at the same
                            // photo.
                            val chosenPhos = ArrayList<String>()
                            for (i in allList.indices) {
                                if (!allList[i].contains("Add")) {
                                    chosenPhos.add(allList[i])
                                }
                            }
                            PrivacyReleaseActivity.open(this,
                                    chosenPhos, position)
                        }
                        R.id.image_clean -> {
                            // Removes the first entry equal to this path, so only one copy goes if
                            // a path appears twice.
                            allList.remove(File)
                            // Brings the placeholder back once a full list of six drops below the
                            // limit, for example from six photos to five photos plus "Add".
                            if (allList.size < 6 && !allList.contains("Add")) {
                                allList.add("Add")
                            }
                            if (null != adapter) {
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                        else -> {
                        }
                    }
                } else {
                    // An empty entry falls back to letting the user pick the full six.
                    PictureUtil.selectImage(this, 6)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry request code 188 and RESULT_OK are handled; an empty pick leaves
        // the list unchanged.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            val DataList = ArrayList<String>()
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (selectList.isEmpty()) {
                return
            }
            for (localMedia in selectList) {
                // Only media with an image MIME type are kept, each turned from its picker path
                // into a file path.
                if (PictureMimeType.isHasImage(localMedia.mimeType)) {
                    val Data = PathUtil.getRealPathFromUri(localMedia.path)
                    DataList.add(Data!!)
                }
            }
            // New paths are appended after the placeholder, which is then removed and put back at
            // the end if there is room. For example, ["Add"] plus three picks gives [a, b, c,
            // "Add"], while six picks leave no placeholder.
            allList.addAll(DataList)
            if (allList.contains("Add")) {
                allList.remove("Add")
                if (allList.size < 6) {
                    allList.add("Add")
                }
            }
            if (null != adapter) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    companion object {
        fun open(context: Activity, user_id: Int) {
            val intent = Intent()
            // The user id goes into the intent extras under "user_id".
            intent.putExtra("user_id", user_id)
            intent.setClass(context, RecommendUserActivity::class.java)
            context.startActivity(intent)
        }
    }
}
