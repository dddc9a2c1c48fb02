package com.norvebex.im.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.BaseRA
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.im.activity.BaseActivity
import com.norvebex.wwh.im.entity.ESystemDetailList

import java.lang.ref.WeakReference
import java.util.regex.Pattern

class SysMessageActivity : BaseActivity() {

    private var mBaseRA: BaseRA? = null
    private val mLimit = 10
    private var mPage = 1
    private var mTypeId = ""
    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_activity)
        mTitle = intent.getStringExtra("title")!!
        mTypeId = intent.getStringExtra("typeId")!!
        setActionTitle(mTitle)
        initView()
        getData()
    }

    private fun initView() {
        val context = this
        val gridLayoutManager = GridLayoutManager(context, 1)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = gridLayoutManager
        mBaseRA = BaseRA()
        mBaseRA?.emptyView = View.inflate(context, R.layout.view_empty, null)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = mBaseRA
        // The page number is advanced before the request, so fillData sees the page being loaded.
        mBaseRA?.setOnLoadMoreListener({
            mPage++
            getData()
        }, findViewById(R.id.recycler_view))
        findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!
                .setOnRefreshListener {
                    // Resetting to page 1 makes fillData replace rows instead of appending.
                    mPage = 1
                    getData()
                }
    }

    fun fillData(eSystemDetailList: ESystemDetailList) {
        // A null data field ends paging without touching the current rows. A refresh that returns
        // null therefore leaves the old list on screen.
        if (eSystemDetailList.data == null) {
            mBaseRA?.loadMoreEnd()
            return
        }
        val mList = BaseRA.createEmptyDataList()
        for (dataBean in eSystemDetailList.data!!) {
            // Type 4 rows are album requests with allow and refuse actions. Every other type uses
            // the generic row. parseInt throws if typeId is not numeric, so start() must pass a
            // number as a string.
            if (Integer.parseInt(mTypeId) != 4) {
                mList.add(BaseRA.ItemBuilder.build(DefaultItem(dataBean, mTypeId)))
            } else {
                mList.add(BaseRA.ItemBuilder.build(ApplyItem(dataBean, mTypeId, WeakReference(this))))
            }
        }
        // Page 1 replaces the whole list, which covers both a pull-to-refresh and the first load.
        // Later pages append. The empty toast is only shown for page 1.
        if (mPage == 1) {
            mBaseRA?.setNewData(mList)
            if (mList.size == 0)
                ToastUtils.showShort("暂无数据")
        } else {
            mBaseRA?.addData(mList)
        }
        // A page shorter than mLimit is taken as the last one. With exactly 10 rows, load-more
        // stays on and the next page decides; an empty page then ends it.
        if (eSystemDetailList.data!!.size < mLimit)
            mBaseRA?.loadMoreEnd()
        else
            mBaseRA?.loadMoreComplete()
    }

    private fun getData() {
        findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.autoRefreshAnimationOnly()
        HttpHelper.obtain(this)
                .get("https://app-api.example/v1/sysMessage/" + mTypeId)
                .params("page", mPage.toString())
                .params("limit", mLimit.toString())
                .execute(object : NetBack<ESystemDetailList>() {

                    override fun onSuccess(data: ESystemDetailList?, json: String?) {
                        findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.finishRefresh()
                        fillData(data!!)
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        super.onError(response, e)
                        findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.finishRefresh()
                        ToastUtils.showShort("数据加载失败")
                        // Only a load-more request has a load-more footer to mark as failed. A
                        // failed first page just stops the refresh spinner.
                        if (mPage > 1) {
                            mPage--
                            mBaseRA?.loadMoreFail()
                        }
                    }
                })
    }

    /**
     * Generic system message row, with item type 1. The click behaviour depends on typeId.
     */
    class DefaultItem(data: ESystemDetailList.DataBean, private val typeId: String) : BaseRA.RdItemProvider<ESystemDetailList.DataBean>(data) {

        override fun getItemType(): Int {
            return 1
        }

        override fun getLayoutId(): Int {
            return R.layout.item_sys_message_1
        }

        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: ESystemDetailList.DataBean) {
            // Any exception while binding is logged and reported instead of crashing the list.
            // Views bound before the failing step keep their new state and the rest keep whatever
            // the recycled row had.
            try {
                val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tv_content)!!
                val tvAppeal = viewHolder.itemView.findViewById<TextView>(R.id.tv_appeal)!!
                val tvAppealStatus = viewHolder.itemView.findViewById<TextView>(R.id.tv_appeal_status)!!
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tv_time)!!
                val tv = viewHolder.itemView.findViewById<TextView>(R.id.tv_go_look)!!
                val head = viewHolder.itemView.findViewById<ImageView>(R.id.iv_head)!!
                val iv = viewHolder.itemView.findViewById<ImageView>(R.id.iv_video_play)!!
                val ivImage = viewHolder.itemView.findViewById<ImageView>(R.id.iv_image_content)!!
                if (data.msg_title.contains("<color>") && data.msg_title.contains("</color>")) {
                    // Stripping the tags keeps the text before "<color>" at the same offsets, so
                    // only the end index needs shifting. For example, "a<color>bc</color>" becomes
                    // "abc", with the span running from 1 to 10 - 7 = 3 and covering "bc".
                    val share_msg = data.msg_title.replace("<color>", "").replace("</color>", "")
                    val ss = SpannableString(share_msg)
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            when (Integer.parseInt(typeId)) {
                                2 -> {
                                }
                                3 -> {
                                    // Every non-digit is removed from the whole title, so the
                                    // copied code is every digit in it, inside the tags or not.
                                    // "code <color>123</color>" copies "123".
                                    val matcher = Pattern.compile("[^0-9]").matcher(data.msg_title)
                                    val cmb = viewHolder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    cmb.setPrimaryClip(ClipData.newPlainText("Label", matcher.replaceAll("").trim { it <= ' ' }))
                                    ToastUtils.showShort("已复制邀请码")
                                }
                                else -> {
                                    ModuleCmnct.get().execute(7, WeakReference(tvAppeal.context), data.user_id)
                                }
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = ColorUtils.getColor(R.color.zhu_color)
                            ds.isUnderlineText = false
                        }
                    }
                    // the end index moves back by the length of the removed "<color>" tag
                    ss.setSpan(clickableSpan, data.msg_title.indexOf("<color>"), data.msg_title.indexOf("</color>") - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvContent.text = ss
                    tvContent.movementMethod = LinkMovementMethod.getInstance()
                } else
                    tvContent.text = data.msg_title
                tvTime.text = data.msg_time
                // Rows are recycled, so every optional view is reset here before the type checks
                // below turn some back on.
                tvAppeal.visibility = View.GONE
                tvAppealStatus.visibility = View.GONE
                iv.visibility = View.GONE
                if (!TextUtils.isEmpty(data.avatar))
                    ImageHelper.loadRCImage(viewHolder.itemView.context, data.avatar!!)?.into(head)
                head.setOnClickListener(object : OnDelayClickListener() {
                    override fun onDelayClick(v: View) {
                        // A viewer for whom SP.isGirl() is true cannot open a sex == 2 profile.
                        // Any other viewer cannot open a sex == 1 profile. All remaining
                        // combinations open the profile.
                        if (SP.isGirl()) {
                            if (data != null && data.sex == 2) {
                                ToastUtils.showShort("女性禁止查看女性的用户资料")
                                return
                            }
                        }
                        if (data != null && data.sex == 1) {
                            if (!SP.isGirl()) {
                                ToastUtils.showShort("男性禁止查看男性的用户资料")
                                return
                            }
                        }
                        ModuleCmnct.get().execute(7, WeakReference(
                                tvAppeal.context), data.user_id)
                    }
                })
                // These are the defaults for every type; the when below hides the button or shows
                // the image for specific types.
                tv.visibility = View.VISIBLE
                ivImage.visibility = View.GONE
                when (Integer.parseInt(typeId)) {
                    2 -> {
                        tv.visibility = View.GONE
                        // Types 2 and 3 have no profile link, so the avatar listener set just
                        // above is removed. Keep this after that setOnClickListener call.
                        head.setOnClickListener(null)
                        Log.i("----------", "出来了")
                    }
                    3 -> {
                        tv.visibility = View.GONE
                        head.setOnClickListener(null)
                        if (!TextUtils.isEmpty(data.body?.image)){
                            ivImage.visibility = View.VISIBLE
                            ImageHelper.loadRCImage(tvAppeal.context, data.body?.image!!,1)?.into(ivImage)
                            ivImage.setOnClickListener(object :OnDelayClickListener(){
                                override fun onDelayClick(v: View) {
                                    ImagePreviewActivity.open(tvAppeal.context,data.body?.image!!)
                                }
                            })
                            // A video attachment gets the play overlay; the preview opens the same
                            // path either way.
                            if (data.body?.image!!.endsWith(".mp4"))iv.visibility=View.VISIBLE
                        }
                    }
                    8 -> {
                        // This message type has nothing to open, so its button stays hidden.
                        if (TextUtils.equals("sys:unlock_private_chat", data.msg_type)) {
                            tv.visibility = View.GONE
                        }
                    }
                }
                // Types 1, 5, 6 and 7 route to command 11 or 12. Type 1 picks by msg_type; 5, 6
                // and 7 pick by activity_type, where 0 gives 11, 1 gives 12 and any other value
                // does nothing. Types not listed do nothing on click.
                tv.setOnClickListener(object : OnDelayClickListener() {
                    override fun onDelayClick(v: View) {
                        when (Integer.parseInt(typeId)) {
                            1 ->
                                if (data.msg_type == "sys:program_send_notify")
                                    ModuleCmnct.get().execute(11, WeakReference(tvAppeal.context), data)
                                else
                                    ModuleCmnct.get().execute(12, WeakReference(tvAppeal.context), data)
                            5, 7 -> {
                                if (null != data.body) {
                                    if (0 == data.body.activity_type)
                                        ModuleCmnct.get().execute(11, WeakReference(tvAppeal.context), data)
                                    else if (1 == data.body.activity_type)
                                        ModuleCmnct.get().execute(12, WeakReference(tvAppeal.context), data)
                                }
                            }
                            6 -> {
                                if (null != data.body) {
                                    if (0 == data.body.activity_type)
                                        ModuleCmnct.get().execute(11, WeakReference(tvAppeal.context), data)
                                    else if (1 == data.body.activity_type)
                                        ModuleCmnct.get().execute(12, WeakReference(tvAppeal.context), data)
                                }
                            }
                            8 -> ModuleCmnct.get().execute(10, WeakReference(tvAppeal.context), "")
                            9 -> AlertDialog.Builder(tvAppeal.context)
                                    .setMessage("TA的社交账号：" + data.body.social_account)
                                    .setPositiveButton("确定", null)
                                    .show()
                        }
                    }
                })
            } catch (e: Exception) {
                LogHelper.showStackTrace(e)
                MobclickAgent.reportError(viewHolder.itemView.context, e.message)
            }
        }
    }

    /**
     * Album request row for type 4, with item type 3. The activity is held weakly so rows do not
     * keep it alive.
     */
    private class ApplyItem(data: ESystemDetailList.DataBean,private val typeId: String,
            private val sysMessageActivity: WeakReference<SysMessageActivity>) : BaseRA.RdItemProvider<ESystemDetailList.DataBean>(data) {

        override fun getItemType(): Int {
            return 3
        }

        override fun getLayoutId(): Int {
            return R.layout.item_sys_message_3
        }

        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: ESystemDetailList.DataBean) {
            val tvContent = viewHolder.itemView.findViewById<TextView>(R.id.tv_content)!!
            val tvAllow = viewHolder.itemView.findViewById<TextView>(R.id.tv_allow)!!
            val tvMessage = viewHolder.itemView.findViewById<TextView>(R.id.tv_message)!!
            val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tv_time)!!
            val tvRefuse = viewHolder.itemView.findViewById<TextView>(R.id.tv_refuse)!!
            val tvHomePage = viewHolder.itemView.findViewById<TextView>(R.id.tv_homepage)!!
            val tvImageHint = viewHolder.itemView.findViewById<TextView>(R.id.tv_image_hint)!!
            val ivHead = viewHolder.itemView.findViewById<ImageView>(R.id.iv_head)!!
            val ivImageSuo = viewHolder.itemView.findViewById<ImageView>(R.id.iv_image_content)!!
            val ivImage = viewHolder.itemView.findViewById<ImageView>(R.id.iv_image_content_bg)!!

            // Without a body there is no album request to review, so the image and every review
            // control are hidden.
            if (data.body == null) {
                ivImage.visibility = View.GONE
                ivImageSuo.visibility = View.GONE
                tvAllow.visibility = View.GONE
                tvRefuse.visibility = View.GONE
                tvMessage.visibility = View.GONE
                tvImageHint.visibility = View.GONE
            } else {
                tvImageHint.visibility = View.VISIBLE
                ivImage.visibility = View.VISIBLE
                tvAllow.visibility = View.VISIBLE
                tvRefuse.visibility = View.VISIBLE
                ivImageSuo.visibility = View.VISIBLE
                // is_burn == 0 shows a blurred preview, and a long press on either image sends the
                // burn review request. Once is_burn is 1, both long presses are removed and the
                // preview is blanked.
                if (data.body.is_burn == 0) {
                    ivImage.setImageResource(R.mipmap.album_burn_yes)
                    ivImage.setOnLongClickListener(View.OnLongClickListener {
                        postReviewBurnAlbumApply(tvAllow.context, data._id.`$oid`, data)
                        true
                    })
                    ivImageSuo.setOnLongClickListener{
                        postReviewBurnAlbumApply(tvAllow.context, data._id.`$oid`, data)
                        true
                    }
                    ImageHelper.get(tvAllow.context)
                            .asBitmap()
                            .load(data.body.image)
                            .centerCrop()
                            .into(object : BitmapImageViewTarget(ivImageSuo) {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // The bitmap is blurred with radius 25 and then given 30px
                                    // rounded corners before it is shown.
                                    super.onResourceReady(ImageUtils.toRoundCorner(ImageUtils.fastBlur(resource, 1f, 25f), 30f), transition)
                                }
                            })
                } else {
                    ivImage.setImageResource(R.mipmap.album_burn_no)
                    ivImage.setOnLongClickListener(null)
                    ivImageSuo.setOnLongClickListener(null)
                    ivImageSuo.setImageResource(R.color.white)
                }
                // Both buttons are hidden again after being shown above. Only status 0 (pending)
                // brings them back, while 1 and 2 show the result text instead.
                tvAllow.visibility = View.GONE
                tvRefuse.visibility = View.GONE
                when (data.body.status) {
                    0 -> {
                        tvMessage.visibility = View.GONE
                        tvAllow.visibility = View.VISIBLE
                        tvRefuse.visibility = View.VISIBLE
                    }
                    1 -> {
                        tvMessage.visibility = View.VISIBLE
                        tvMessage.text = "已通过请求"
                        tvMessage.setTextColor(ColorUtils.getColor(R.color._4DDD0E))
                    }

                    2 -> {
                        tvMessage.visibility = View.VISIBLE
                        tvMessage.text = "已拒绝请求"
                        tvMessage.setTextColor(ColorUtils.getColor(R.color.viewfinder_laser))
                    }
                }
            }
            val share_msg = data.msg_title.replace("<color>", "").replace("</color>", "")
            val ss = SpannableString(share_msg)
            // the end index moves back by the length of the removed "<color>" tag; a title without the tags stays plain, as in DefaultItem
            if (data.msg_title.contains("<color>") && data.msg_title.contains("</color>"))
            ss.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.zhu_color)), data.msg_title.indexOf("<color>"),
                    data.msg_title.indexOf("</color>") - 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvContent.text = ss
            tvTime.text = data.msg_time
            if (!TextUtils.isEmpty(data.avatar))
                ImageHelper.loadRCImage(viewHolder.itemView.context, data.avatar!!)?.into(ivHead)
            tvHomePage.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    ModuleCmnct.get().execute(7, WeakReference(v.context), data.user_id)
                }
            })
            ivHead.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    ModuleCmnct.get().execute(7, WeakReference(v.context), data.user_id)
                }
            })
            tvAllow.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    AlertDialog.Builder(v.context)
                            .setMessage("确定允许")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定") { dialog1, which ->
                                val loadView = LoadView.obtain(v.context).show()
                                // "1" asks to allow, matching the local status 1 set on success.
                                ApiRequest.obtain(v.context).postReviewAlbumApply(data._id?.`$oid`.toString(), "1")
                                        .execute(object : NetBack<Any>() {

                                            override fun onError(response: Response<String>?, e: Exception?) {
                                                loadView.hide()
                                                ToastUtils.showShort(e?.message)

                                            }

                                            override fun onSuccess(body: Any?, msg: String?) {
                                                loadView.hide()
                                                ToastUtils.showShort("已允许")
                                                // The row is updated locally and redrawn without
                                                // refetching the page.
                                                data.body.status = 1
                                                mBaseRA.notifyDataSetChanged()
                                            }
                                        })
                            }
                            .show()

                }
            })
            tvRefuse.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    AlertDialog.Builder(v.context)
                            .setMessage("确定拒绝")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定") { dialog1, which ->
                                val loadView = LoadView.obtain(v.context).show()
                                // "2" asks to refuse, matching the local status 2 set on success.
                                ApiRequest.obtain(v.context).postReviewAlbumApply(data._id?.`$oid`.toString(), "2")
                                        .execute(object : NetBack<Any>() {

                                            override fun onError(response: Response<String>?, e: Exception?) {
                                                loadView.hide()
                                                ToastUtils.showShort(e?.message)

                                            }

                                            override fun onSuccess(body: Any?, msg: String?) {
                                                loadView.hide()
                                                ToastUtils.showShort("已拒绝")
                                                data.body.status = 2
                                                mBaseRA.notifyDataSetChanged()
                                            }
                                        })
                            }
                            .show()
                }
            })
        }

        /**
         * On success the image is handed to loadDestructImage, which needs the context to be an
         * Activity. is_burn is then set to 1, so the rebind drops the long-press and the blurred
         * preview.
         */
        fun postReviewBurnAlbumApply(context: Context, id: String, data: ESystemDetailList.DataBean) {
            val loadView = LoadView.obtain(context).show()
            ApiRequest.obtain(context).postReviewBurnAlbumApply(id)
                    .execute(object : NetBack<Any>() {

                        override fun onSuccess(body: Any?, msg: String?) {
                            loadView.hide()
                            ImageHelper.loadDestructImage(context as Activity, data.body.image!!)
                            data.body.is_burn = 1
                            mBaseRA.notifyDataSetChanged()
                        }

                        override fun onError(response: Response<String>?, e: Exception?) {
                            loadView.hide()
                            ToastUtils.showShort(e?.message)
                        }
                    })
        }

    }

    companion object {

        /**
         * onCreate reads the "title" and "typeId" extras set here. typeId must be a numeric string
         * because the rows parse it with parseInt.
         */
        fun start(context: Context, title: String, typeId: String) {
            context.startActivity(Intent(context, SysMessageActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("typeId", typeId))
        }
    }
}
