/*
 * Lets a user compose a post from text and up to six local images, gates publishing on stored sex
 * and IS_VIP values, and hands the post to ReleaseDynamicPresenter. allList holds the chosen image
 * paths plus a trailing "Add" placeholder, which the grid adapter shows as the add-photo tile.
 * Deleting an image and returning from the picker both put the placeholder back at the end while
 * fewer than six images remain. Tapping release runs checkInfo, then checkPermission, which either
 * publishes through UserPermissionCheck or, for a paying user, goes through PayWayDialog,
 * postActivityFee and PayUtil before publish. The presenter reports back through onToast and
 * onProgress, and both switch to the UI thread.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.ReleaseDynamicAddImageAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.ReleaseDynamicPresenter
import com.norvebex.wwh.utils.PayUtil
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.UserPermissionCheck
import com.norvebex.wwh.widget.GridSpacingItemDecoration
import com.norvebex.wwh.widget.PayWayDialog
import kotlinx.android.synthetic.main.activity_release_dynamic.*
import java.lang.ref.WeakReference

/**
 *
 * 发布动态
 */
class ReleaseDynamicActivity : BaseActivity(), ReleaseDynamicPresenter.Listener {

    //请求类
    private var presenter: ReleaseDynamicPresenter? = null
    //图片适配器
    private var adapter: ReleaseDynamicAddImageAdapter? = null
    //列表数据
    private var allList: ArrayList<String> = ArrayList()
    //加载动画
    var mLoadView: LoadView? = null

    companion object {
        /**
         * 开启页面
         */
        fun open(context: Activity) {
            // The intent carries no extras, so every opening starts with an empty list and empty
            // text.
            context.startActivity(Intent(context, ReleaseDynamicActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_release_dynamic)
        super.onCreate(savedInstanceState)

        this.window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)

        //请求类
        presenter = ReleaseDynamicPresenter(this)

        //显示图片
        onImg()
        // The hint is visible only when the stored sex value is 1, the same value checkPermission
        // treats as the VIP or pay path.
        if (SP.get().getInt("USER_SEX_NORVEBEX") == 1){
            tv_hint.visibility = View.VISIBLE
        }else{
            tv_hint.visibility = View.GONE
        }
    }

    override fun widgetClick(v: View) {
        val id = v.id
        if (id == R.id.iv_release_dynamic_finish) {
            finish()
        } else if (id == R.id.tv_release) {
            checkInfo()
        }
    }

    /**
     * 请求支付费用
     */
    fun postActivityFee(pay_method: String) {
        // On success, the response json is passed unchanged to PayUtil as the payment payload for
        // the chosen channel.
        ApiRequest.obtain(this).postActivityFee(pay_method + "", "1").execute(object : NetBack<Any>
            (NetBack.Config.create().setActivity(this).setShowLoadView(true)) {
            override fun onSuccess(o: Any?, json: String) {
                // "1" is Alipay and "2" is WeChat; those two publish only after PayUtil reports
                // success. "3", gold, publishes as soon as the fee request succeeds, and any other
                // value does nothing.
                when (pay_method) {
                    "1" -> {//支付宝
                        PayUtil.obtain(WeakReference(this@ReleaseDynamicActivity), PayUtil.Type.ALIPAY).pay(json).setOnResultListener(object : PayUtil.OnResultListener {
                            override fun success() {
                                publish()
                            }

                            override fun fail() {
                                ToastUtils.showShort("支付失败")
                            }
                        })
                    }
                    "2" -> {//微信
                        PayUtil.obtain(WeakReference(this@ReleaseDynamicActivity), PayUtil.Type.WECHAT).pay(json).setOnResultListener(object : PayUtil.OnResultListener {
                            override fun success() {
                                publish()
                            }

                            override fun fail() {
                                ToastUtils.showShort("支付失败")
                            }
                        })
                    }
                    "3"->{//金币支付
                        publish()
                    }
                }
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                ToastUtils.showShort(e?.message)
            }
        })
    }

    private fun checkPermission() {
        var vip: String
        var title: String
        // With sex 1, IS_VIP 0 leads to an open-membership prompt, 2 leads to a 12-yuan fee
        // prompt, and any other value leaves vip and title empty. Any other sex leads to a
        // verification prompt.
        val sex = SP.get().getInt("USER_SEX_NORVEBEX", 0)
        if (sex == 1) {
            if (SP.get().getInt("IS_VIP", 0) == 0) {
                vip = "马上开通会员"
                title = "开通会员免费发布动态"
            } else if (SP.get().getInt("IS_VIP", 0) == 2) {
                vip = "开通会员，免费解锁"
                title = "发布动态需支付12元"
            } else {
                vip = ""
                title = ""
            }
        } else {
            vip = "去认证"
            title = "真人或女神才可发布动态"
        }
        val permissionCheck = UserPermissionCheck(this).setVip(vip).setTitle(title)
        // Only sex 1 with IS_VIP 2 gets the pay button; the payment method picked in the dialog
        // decides which code postActivityFee sends.
        if (sex == 1 && SP.get().getInt("IS_VIP") == 2){
            permissionCheck.setApply("马上支付", View.OnClickListener {
                PayWayDialog.obtain(this,"￥12").setOnSelectPayWayListener(object : PayWayDialog.OnSelectPayWayListener {
                    override fun wechat() {
                        postActivityFee("2")
                    }
                    override fun alipay() {
                        postActivityFee("1")
                    }
                    override fun gold() {
                        postActivityFee("3")
                    }
                }).show()
            })
        }
        permissionCheck.setOnResultListener(object : UserPermissionCheck.OnResultListener {
            override fun onGranted() {
                publish()
            }

            // The request button leads to the membership page for sex 1 and to verification for
            // everyone else, matching the prompts chosen above.
            override fun onClickRequest() {
                if (sex == 1) {
                    OpenVipActivity.open(this@ReleaseDynamicActivity)
                } else {
                    AuthenticationActivity.open(this@ReleaseDynamicActivity)
                }
            }
        }).check()

    }

    /**
     * 发布
     */
    fun publish() {
        val content = et_release_dynamic_content.text.toString().trim()
        // Each switch becomes a 1/0 flag for the presenter.
        val isFlag = if (dynamic_switch_comment.isChecked) 1 else 0
        val isHomosexual = if (dynamic_switch_homosexual.isChecked) 1 else 0
        // allList is passed as it stands, so it may still end with the "Add" placeholder.
        presenter?.displayImage(allList, content, isFlag, isHomosexual)
    }

    /**
     *校验信息是否完整
     */
    private fun checkInfo() {
        val content = et_release_dynamic_content.text.toString().trim()
        // A size of 1 means only the placeholder is present. For example, one image plus "Add"
        // gives size 2 and passes even with empty text.
        if (allList.size == 1 && TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入内容或选择图片")
            return
        }

        checkPermission()
    }


    override fun onDestroy() {
        super.onDestroy()
        //销毁数据
        presenter?.destroy()
    }

    override fun setListener() {
        // widgetClick branches on exactly these two ids.
        tv_release.setOnClickListener(mOnDelayClickListener)
        iv_release_dynamic_finish.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(content: String) {
        // Presenter callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread {
            showToast(content)
        }
    }

    override fun onProgress(b: Boolean) {
        runOnUiThread {
            //禁止按钮连续点击
            tv_release.isEnabled = !b

            // While progress is on, the release button and the listed views, including both
            // switches, are disabled so the post cannot be sent or changed twice.
            if (b) {
                //显示加载动画
                mLoadView = LoadView.obtain(this@ReleaseDynamicActivity).show().setViewEnabled(false, 2131296824, R.id
                        .dynamic_switch_comment, R.id.dynamic_switch_homosexual)
            } else {
                //取消显示
                mLoadView?.hide()
            }
        }
    }

    /**
     *显示图片
     */
    private fun onImg() {
        // onImg runs once from onCreate, so the placeholder is seeded exactly once and the
        // adapter-null branch builds the grid.
        allList.add("Add")
        if (adapter == null) {
            adapter = ReleaseDynamicAddImageAdapter(allList)
            val layoutManager = object : GridLayoutManager(this, 3) {
                // Vertical scrolling is turned off, so the three-column grid does not scroll on
                // its own.
                override fun canScrollVertically(): Boolean = false
            }
            rv_release_dynamic_list.layoutManager = layoutManager

            rv_release_dynamic_list.addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x20), false))
            rv_release_dynamic_list.itemAnimator = DefaultItemAnimator()
            rv_release_dynamic_list.adapter = adapter
        } else
            adapter?.setNewData(allList)
        onItemChildClick()
    }

    /**
     * 图片适配器点击事件
     */
    private fun onItemChildClick() {
        // position indexes adapter.data, the same list as allList.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as String
            when (view.id) {
                R.id.image_clean -> {//删除
                    // Removal is by value, so the first entry equal to this path is removed.
                    allList.remove(item)
                    // The placeholder returns whenever fewer than six entries remain. For example,
                    // deleting one of six images leaves five images plus "Add".
                    if (allList.size < 6 && !allList.contains("Add"))
                        allList.add("Add")
                    adapter.notifyDataSetChanged()
                }
                R.id.imageView -> {
                    if ("Add" == item) {//选择照片
                        // Here allList includes the placeholder, so 6 - size + 1 equals six minus
                        // the images already chosen. For example, two images plus "Add" gives size
                        // 3, so four more may be picked.
                        PictureUtil.selectImage(this@ReleaseDynamicActivity, 6 - allList
                                .size + 1)
                    } else {//查看大图
                        //预览图片
                        val list = ArrayList<String>()
                        // The placeholder is always last, so the preview list without it keeps
                        // each image at the same position that is passed on.
                        for (i in allList.indices) {
                            if (!allList[i].contains("Add"))
                                list.add(allList[i])
                        }
                        PrivacyReleaseActivity.open(this@ReleaseDynamicActivity, list, position)

                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == RESULT_OK) {
                val list = ArrayList<String>()
                //获取选择图片
                val selectList = PictureSelector.obtainMultipleResult(data)
                // An empty selection leaves allList and the grid unchanged.
                if (selectList.isEmpty()) return

                //取图片的本地路径
                for (media in selectList) {
                    // Only image mime types are kept. A null path or an unresolved real path
                    // throws before allList is touched, because list is merged only after the
                    // loop.
                    if (PictureMimeType.isHasImage(media.mimeType)) {
                        val localPath = PathUtil.getRealPathFromUri(media.path ?: throw NullPointerException())
                        list.add(localPath ?: throw NullPointerException())
                    }
                }
                allList.addAll(list)
                // The placeholder is moved to the end, or dropped once six images are reached. For
                // example, two images plus "Add", then picking four, gives six images and no
                // placeholder.
                if (allList.contains("Add")) {
                    allList.remove("Add")
                    if (allList.size < 6)
                        allList.add("Add")
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
