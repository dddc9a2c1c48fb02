package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.im.entity.EvaluateEntity
import com.norvebex.im.plugin.RcPluginComment
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {
    companion object {
        /*打开资料页*/
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // The id is always sent as a string, whatever type the caller passes, so the receiving
            // side must read a String extra.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }


    // Rating another user: the comment dialog, the unlock-chat and fee prompts, and sending the comment.
    class CommentHelper(val context: UserDetailsActivity, val data: UserDetailsEntity.DataBean) {

        fun onComment() {
            // Only the evaluate flag on the entity passed in is checked, so a user already marked
            // as rated gets a toast and no request is made.
            if (data.evaluate) {
                ToastUtils.showShort("你已经评价过对方啦~")
                return
            }
            // The rating dialog opens only after the item list arrives, with a loading view shown
            // while waiting.
            getUserComment()
            SP.isGirl()
            data.unLockChatByMoney
            data.enableEvaluate
            SP.isVip()
            data.remainKey
        }

        fun getUserComment() {
            ApiRequest.obtain(this).getUserComment((data?.target?.userId).toString())
                .execute(object : NetBack<EvaluateEntity>(NetBack.Config.create().setActivity(context).setShowLoadView(true)) {
                    override fun onSuccess(data: EvaluateEntity, json: String?) {
                        showCommentDialog(data)
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }
                })
        }

        private fun showVipUnlockChatDialog(type: Int, remainKey: Int) {//type==1时显示剩余解锁机会
            val view = View.inflate(context, R.layout.view_vip_unlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            // The content view is set after show(), because AlertDialog installs its own layout
            // when first shown and would replace a view set earlier.
            dialog.setContentView(view)
            val iv_close = view.findViewById<ImageView>(R.id.iv_close)
            val tv_pay = view.findViewById<TextView>(R.id.tv_pay)
            val tv_num = view.findViewById<TextView>(R.id.tv_num)
            val tv_title = view.findViewById<TextView>(R.id.tv_title)
            tv_title.setText("你暂未解锁对方的社交权限无法评价")
            // Type 1 adds the remaining unlock count under the title; any other type hides that
            // line.
            if (type == 1) {
                tv_num.visibility = View.VISIBLE
                tv_num.text = "（你还有${remainKey}次解锁机会）"
            } else {
                tv_num.visibility = View.GONE
            }
            iv_close.setOnClickListener { dialog.dismiss() }
            tv_pay.setText("确定")
            tv_pay.setOnClickListener { dialog.dismiss() }
        }

        fun unlock() {
            // The load view is hidden in both callbacks, so it never outlives the request.
            val loadView = LoadView.obtain(this).show()
            ApiRequest.obtain(this).postVipUnlockChat((data?.target?.ryUserId).toString())
                .execute(object : NetBack<Any>() {
                    override fun onSuccess(data: Any?, json: String?) {
                        loadView.hide()
                        // After a successful unlock, the rating items are fetched again so the
                        // comment dialog opens straight away.
                        getUserComment()
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        loadView.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })

        }

        var mDialogUtil: DialogUtil? = null

        fun showCommentDialog(data: EvaluateEntity) {
            // This keeps the latest dialog so the close button and request callbacks can hide it;
            // each call replaces the reference.
            mDialogUtil = DialogUtil.obtain(context, R.layout.view_evaluate)
            mDialogUtil?.show()
            val view = mDialogUtil?.view
            val evaluate_recycler = view?.findViewById<RecyclerView>(R.id.rv_evaluate_list)
            val iv_close = view?.findViewById<ImageView>(R.id.evaluate_close)
            val tv_evaluate = view?.findViewById<TextView>(R.id.tv_evaluate)
            val tv_evaluate_report = view?.findViewById<TextView>(R.id.tv_evaluate_report)
            tv_evaluate?.visibility = View.VISIBLE
            tv_evaluate_report?.visibility = View.VISIBLE
            iv_close?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@CommentHelper.mDialogUtil?.hide()
                }

            })
            // Three rating items per row.
            val layoutManager = GridLayoutManager(context, 3)
            evaluate_recycler?.layoutManager = layoutManager
            val adapter = BaseRA()
            evaluate_recycler?.adapter = adapter
            val list = BaseRA.createEmptyDataList()
            // This throws if the response has no list; an empty list just shows an empty grid.
            for (datax in data.data!!) {
                // Each entry is wrapped as a CommentItem, and its provider data is cast back to
                // EvaluateEntity.DataBean on submit, so the two types must match.
                list.add(BaseRA.ItemBuilder.build(RcPluginComment.CommentItem(datax)))
            }
            adapter.setNewData(list)
            tv_evaluate?.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    // Ids of the selected items are gathered in adapter order; if none is
                    // selected, an empty list is still sent.
                    val list = ArrayList<String>()

                    for (item in adapter.data) {
                        val data = item.itemProvider.data as EvaluateEntity.DataBean
                        if (data.select) {
                            list.add(data.id.toString())
                        }
                    }
                    requestComment(list)
                }

            })
        }

        //评价请求
        fun requestComment(
            ids: ArrayList<String>
        ) {
            ApiRequest.obtain(this).postCommentUser((data?.target?.userId).toString(), ids)
                ?.execute(object : NetBack<Any>(NetBack.Config.create().setActivity(context).setShowLoadView(true)) {
                    override fun onSuccess(data: Any?, json: String?) {
                        // The dialog is hidden on both success and failure, so a failed rating has
                        // to be started again from onComment.
                        mDialogUtil?.hide()
                        ToastUtils.showShort("已评价")
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        mDialogUtil?.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
        }

        /*收费弹窗*/
        private fun showFeeDialog() {
            val view = View.inflate(context, R.layout.view_open_vip_in_realunlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            dialog.setContentView(view)
            val tv_content = view.findViewById<TextView>(R.id.tv_content)
            val tv_become_vip = view.findViewById<TextView>(R.id.tv_become_vip)
            val iv_close = view.findViewById<ImageView>(R.id.iv_close)
            // Sex 1 gets a plain confirm button; any other value gets the verification prompt,
            // whose button opens AuthenticationActivity.
            if (data?.sex == 1) {
                tv_become_vip.setText("确定")
                tv_content.setText("您暂未解锁对方的私聊权限无法评价对方")
                tv_become_vip.setBackgroundResource(R.drawable.im_bg_17)
                tv_become_vip.setTextColor(Color.WHITE)
            } else {
                tv_become_vip.setText("马上认证")
                tv_content.setText("认证真人可免费解锁心仪的ta")
                tv_become_vip.setBackgroundResource(R.drawable.im_bg_17)
                tv_become_vip.setTextColor(ContextCompat.getColor(context, R.color.colors_app_white))
            }
            iv_close.setOnClickListener { dialog.dismiss() }
            tv_become_vip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    if (data?.sex != 1) {
                        AuthenticationActivity.open(context)
                    }
                }

            })
        }

    }
}
