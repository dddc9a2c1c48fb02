package com.norvebex.im.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.norvebex.base.BaseRA
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.im.activity.SysMessageActivity
import com.norvebex.im.entity.ESystemList
import com.norvebex.wwh.R
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.im.ImMain

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ImSystemListFragment : Fragment() {
    private var mBaseRA: BaseRA? = null

    fun getData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.autoRefresh()
        val url = "https://app-api.example/v1/sysMessage"
        HttpHelper.obtain(this).get(url).execute(object : NetBack<ESystemList>() {

            override fun onSuccess(t: ESystemList, body: String) {
                requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.finishRefresh()
                val datas = ArrayList<BaseRA.ItemBuilder>()
                for (data in t.data!!) {
                    datas.add(BaseRA.ItemBuilder.build(DefaultItem(data)))
                }
                mBaseRA?.setNewData(datas)
            }

            override fun onError(response: Response<String>?, exception: java.lang.Exception?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.finishRefresh()
                ToastUtils.showShort(exception?.message)
            }
        })
    }


    class DefaultItem(data: ESystemList.DataBean) : BaseRA.RdItemProvider<ESystemList.DataBean>(data) {
        override fun getItemType(): Int = 1

        override fun getLayoutId(): Int = R.layout.item_system

        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: ESystemList.DataBean) {
            val ivHead = viewHolder.itemView.findViewById<ImageView>(R.id.iv_head_portrait)!!
            val tvNickName: TextView = viewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!
            val tvContent: TextView = viewHolder.itemView.findViewById<TextView>(R.id.tv_content)!!
            val tvTime: TextView = viewHolder.itemView.findViewById<TextView>(R.id.tv_time)!!
            val vRedDot = viewHolder.itemView.findViewById<View>(R.id.v_red_dot)!!
            tvContent.text = data.lastMsg?.replace("<color>", "")?.replace("</color>", "")
            tvNickName.text = data.name
            tvTime.text = data.lastTime
            if (data.hasUnread == 1) {
                vRedDot.visibility = View.VISIBLE
            } else {
                vRedDot.visibility = View.GONE
            }
            val resId = when (data.msgTypeId) {
                //电台
                SYS_MSG_RADIO //1
                -> R.mipmap.sys_msg_broadcast
                //课程回复通知
                SYS_MSG_COMMENT_NOTICE //2
                -> R.mipmap.sys_msg_comment_notice
                //广播消息
                SYS_MSG_BROADCAST //3
                -> R.mipmap.sys_msg_face
                //申请
                SYS_MSG_APPLY //4
                -> R.mipmap.sys_msg_apply
                //点赞
                SYS_MSG_LIKE //5
                -> R.mipmap.sys_msg_like
                //报名
                SYS_MSG_SIGN_UP //6
                -> R.mipmap.sys_msg_sign_up
                //评论
                SYS_MSG_COMMENT //7
                -> R.mipmap.sys_msg_comment
                //提成
                SYS_MSG_PROFIT //8
                -> R.mipmap.sys_msg_income
                //联系
                SYS_MSG_CONTACT //9
                -> R.mipmap.sys_msg_contact
                else -> 0
            }
            ImageHelper.loadRCImage(viewHolder.itemView.context, resId)?.into(ivHead)
            viewHolder.itemView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    data.hasUnread = 0    //系统消息unreadCount置0
                    mBaseRA.notifyItemChanged(viewHolder.adapterPosition)
                    checkUnreadCount()
                    SysMessageActivity.start(viewHolder.itemView.context, data.name!!, data.msgTypeId.toString())
                }
            });
        }

        private fun checkUnreadCount() {
            for (itemBuilder in mBaseRA.data) {
                if ((itemBuilder.itemProvider.data as ESystemList.DataBean).hasUnread == 1) {
                    return//仍然有未读的消息
                }
            }
            RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
                override fun onSuccess(conversations: List<Conversation>?) {
                    if (conversations == null) {
                        return
                    }
                    for (conversation in conversations) {
                        when (conversation.conversationType) {
                            Conversation.ConversationType.SYSTEM -> RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, conversation.targetId, null)
                            else -> {}
                        }
                    }
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                }

            })
        }
    }

    companion object {

        /**广播 */
        const val SYS_MSG_BROADCAST = 3
        /**评论通知 */
        const val SYS_MSG_COMMENT_NOTICE = 2
        /**电台 */
        const val SYS_MSG_RADIO = 1
        /**收入 */
        const val SYS_MSG_INCOME = 1
        /**申请 */
        const val SYS_MSG_APPLY = 4
        /**点赞 */
        const val SYS_MSG_LIKE = 5
        /**报名 */
        const val SYS_MSG_SIGN_UP = 6
        /**评论 */
        const val SYS_MSG_COMMENT = 7
        /**提成 */
        const val SYS_MSG_PROFIT = 8
        /**联系*/
        const val SYS_MSG_CONTACT = 9
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (view == null) {
            LayoutInflater.from(activity).inflate(R.layout.fragment_system_list, null)
        } else {
            view
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (null == mBaseRA) {
            initView()
            getData()
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = GridLayoutManager(activity, 1)
        mBaseRA = BaseRA(null)
        mBaseRA?.addItemViewType(1, R.layout.item_system)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = mBaseRA
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData()
            }
        })
        IM.INSTANCE.addOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageListener {
            override fun onReceived(message: Message?, left: Int): Boolean {
                if (message?.conversationType == Conversation.ConversationType.SYSTEM) {
                    val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
                    if (refreshLayout != null) {
                        ImMain.mainHandler.post {
                            getData()
                        }
                    }
                }
                return false
            }

        })
    }
}
