/*
 * Shows a paged two-column grid of chatters fetched from the server, with pull-to-refresh and
 * load-more. Loading starts in loadDataStart, the refresh listener or the load-more listener. All
 * of them go through getData, whose NetBack callback sends the result by request type to fillData,
 * which either replaces or appends adapter rows. The shared page counter is reset to 1 on first
 * load and refresh, raised before a load-more request and lowered again if that request fails.
 * Each row is a DefaultItem, which treats a first row with user_id 0 as an entry to quick pairing
 * and other rows as links to user details.
 */
package com.norvebex.wwh.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvebex.base.BaseRA
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.QuickPairActivity
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.ChatListEntity
import org.json.JSONObject
import java.util.Random

/**
 * 聊天列表
 */
class ChatFragment : BaseFragment() {

   /**
    * Page number sent to getChatterList; only the load-more listener raises it, and only refresh,
    * first load and a failed load-more change it back.
    */
   private var page: Int = 1
   /**
    * Adapter shared by the grid, the load-more listener and fillData; it is null until initialize
    * runs.
    */
   private var mAdapter: BaseRA? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView?.setHeader(null)
    }

    override fun initialize() {
        mBaseView?.setHeader(null)
        // Two chatters per grid row.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        mAdapter = BaseRA()
        view!!.findViewById<RecyclerView>(R.id.chat_list_recycler_view)!!.layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.chat_list_recycler_view)!!.adapter = mAdapter
        // Pull-to-refresh resets to page 1 before requesting, so the response replaces the list
        // rather than appending to it.
        view!!.findViewById<SmartRefreshLayout>(R.id.chat_list_swipe_refresh_layout)!!.setOnRefreshListener {
            page = 1
            refreshData()
        }

        // Page is raised before the request and onErrorLoad lowers it again, so a failed fetch of
        // page 3 leaves page at 2 and the next load-more asks for page 3 again.
        mAdapter?.setOnLoadMoreListener({
            page++
            getData(NetBack.Type.TYPE_LOAD)
        }, view!!.findViewById(R.id.chat_list_recycler_view))

        //设置空数据页
        mAdapter?.emptyView = View.inflate(requireContext(), R.layout.view_empty, null)
    }

    /**
     * Shows the full-screen loading state only when no rows are on screen, so a refresh over
     * existing rows relies on the pull indicator alone.
     */
    fun refreshData() {
        if (mAdapter?.data?.size == 0) {
            mBaseView?.loading(true)
        }
        getData(NetBack.Type.TYPE_REFRESH)
    }

    /**
     * First-load entry point; resetting page here makes a repeated first load start again from
     * page 1.
     */
    override fun loadDataStart() {
        mBaseView?.loading(true)
        page = 1
        getData(NetBack.Type.TYPE_FIRST)
    }


    /**
     * The type given here decides which success or error callback NetBack calls and, through
     * fillData, whether rows replace or extend the list.
     */
    fun getData(type: NetBack.Type) {
        if (type == NetBack.Type.TYPE_FIRST) {
            mBaseView?.loading(true)
        }
        ApiRequest.obtain(this).getChatterList(page).execute(object : NetBack<ChatListEntity>(type) {
            override fun onSuccessFirst(data: ChatListEntity, json: String) {
                mBaseView?.loading(false)
                setLoadStatusSuccess()
                view!!.findViewById<SmartRefreshLayout>(R.id.chat_list_swipe_refresh_layout)!!.finishRefresh()
                fillData(data, type)
            }

            override fun onSuccessRefresh(data: ChatListEntity, json: String) {
                view!!.findViewById<SmartRefreshLayout>(R.id.chat_list_swipe_refresh_layout)!!.finishRefresh()
                mBaseView?.loading(false)
                setLoadStatusSuccess()
                fillData(data, type)
            }

            override fun onSuccessLoad(data: ChatListEntity, json: String) {
                fillData(data, type)
            }

            // A first-load failure shows the failure view with a retry that repeats the first-load
            // request for the current page.
            override fun onErrorFirst(response: Response<String>, e: Exception) {
                setLoadStatusFail()
                mBaseView?.loadFail {
                    getData(NetBack.Type.TYPE_FIRST)
                }
            }

            override fun onErrorRefresh(response: Response<String>, e: Exception) {
                view!!.findViewById<SmartRefreshLayout>(R.id.chat_list_swipe_refresh_layout)!!.finishRefresh()
                // Existing rows stay on screen after a failed refresh; the failure view with retry
                // appears only if the list is empty.
                if (mAdapter?.data?.size == 0) {
                    mBaseView?.loadFail {
                        getData(NetBack.Type.TYPE_FIRST)
                    }
                }
            }

            // Undo the increment made by the load-more listener so the same page is requested on
            // the next attempt.
            override fun onErrorLoad(response: Response<String>, e: Exception) {
                page--
                mAdapter?.loadMoreFail()
            }
        })
    }

    /**
     * Every chatter becomes one DefaultItem row; TYPE_LOAD appends the rows, while first load and
     * refresh replace the whole list.
     */
    fun fillData(chatListEntity: ChatListEntity, type: NetBack.Type) {
        val listDa = BaseRA.createEmptyDataList()
        for (bean in chatListEntity.data?.chatterList!!) {
            listDa.add(BaseRA.ItemBuilder.build(DefaultItem(bean)))
        }
        if (type == NetBack.Type.TYPE_LOAD) {
            Log.d("ojz", "-----------1-----------")
            mAdapter?.addData(listDa)
        } else {
            Log.d("ojz", "-----------2-----------")
            mAdapter?.setNewData(listDa)
        }
        val integer = listDa.size
        // A page shorter than 10 rows is taken as the last one: 7 rows end load-more, while
        // exactly 10 keep it on, and the next page then returns fewer than 10 and ends it.
        if (integer < 10) {
            Log.d("ojz", "-----------3-----------")
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
            Log.d("ojz", "-----------4-----------")
        }
    }

    override fun createView(): Int {
        return R.layout.fragment_chat
    }

    /**
     * Binds one chatter to the item_list_chat layout and wires its click; the layout's views are
     * looked up on every bind.
     */
    class DefaultItem(data: ChatListEntity.DataBean.ChatterListBean) : BaseRA.RdItemProvider<ChatListEntity.DataBean.ChatterListBean>(data) {
        @SuppressLint("SetTextI18n")
        override fun bindViewData(viewHolder: BaseRA.ViewHold?, data: ChatListEntity.DataBean.ChatterListBean?) {
            val context = viewHolder?.itemView?.context
            val avatarIv: ImageView = viewHolder!!.getView(R.id.avatar)
            val nickname: TextView = viewHolder.getView(R.id.nickname)
            val statusIv: TextView = viewHolder.getView(R.id.tv_status)
            val quiet: TextView = viewHolder.getView(R.id.quiet)
            val gold: TextView = viewHolder.getView(R.id.gold)
            val ll_state: View = viewHolder.getView(R.id.ll_state)
            // The user_id 0 entry is recognised only at adapter position 0; a user_id of 0 at any
            // other position is drawn as an ordinary chatter.
            if (viewHolder.adapterPosition == 0) {
                if (data!!.user_id == 0) {
                    nickname.text = "视频配对，缘分面对面"
                    gold.text = ""
                    quiet.visibility =View.VISIBLE
                    ll_state.visibility = View.GONE
                    // One of these nine drawables is chosen at random on each bind, so the entry's
                    // avatar can change whenever the row is rebound.
                    val avatarInt = intArrayOf(R.drawable.change_one_big, R.drawable.change_two_big, R.drawable.change_three_big, R.drawable.change_four_big,
                        R.drawable.change_five_big, R.drawable.change_six_big, R.drawable.change_seven_big, R.drawable.change_eight_big,
                        R.drawable.change_nine_big)
                    val next: Int = Random().nextInt(avatarInt.size)
                    ImageHelper.loadRCImage(context!!, avatarInt[next])?.into(avatarIv)
                } else {
                    quiet.visibility =View.GONE
                    nickname.text = data.nickname
                    // The gold count is shown as the number followed by a fixed suffix.
                    gold.text = data.chatter_gold.toString() + "金币"
                    ImageHelper.loadRCImage(context!!, data.avatar!!)?.into(avatarIv)
                    ll_state.visibility = View.VISIBLE
                    statusIv.text = data.status_text
                }
            } else {
                quiet.visibility =View.GONE
                ll_state.visibility = View.VISIBLE
                nickname.text = data!!.nickname
                gold.text = data.chatter_gold.toString() + "金币"
                ImageHelper.loadRCImage(context!!, data.avatar!!)?.into(avatarIv)
                statusIv.text = data.status_text
            }

            // The click handler reads adapterPosition when tapped, not when bound, so the row's
            // current position decides the branch.
            viewHolder.itemView.setOnClickListener(object : OnDelayClickListener() {

                override fun onDelayClick(view: View) {
                    if (viewHolder.adapterPosition == 0) {
                        if (data!!.user_id == 0) {
                            //跳配对页
                            ApiRequest.obtain().queryChatter().execute(object  : StringCallback() {
                                override fun onSuccess(response: Response<String>) {
                                    val jsonObject: JSONObject = JSONObject(response.body())
                                    val code = jsonObject.getInt("code")
                                    if (code == 0) {
                                        val data = jsonObject.getString("data")
                                        val jsonObjectData = JSONObject(data)
                                        val isChatter = jsonObjectData.getInt("isChatter")
                                        if (isChatter == 1) {
                                            //主播
                                            QuickPairActivity.open(context!!)
                                        } else {
                                            ToastUtils.showShort("您不是主播无法使用速配功能!")
                                        }
                                    }
                                }
                            })
                        } else {
                            //进入用户详情
                            goDetails(data, context)
                        }
                    } else {
                        //进入用户详情
                        goDetails(data, context)
                    }
                }
            })
        }

        /**
         * Blocks same-sex profile viewing: a user for whom SP.isGirl() is true tapping a sex 2
         * chatter, or any other user tapping a sex 1 chatter, gets a toast and stays; all other
         * cases, including sex values other than 1 or 2, open UserDetailsActivity with the
         * chatter's user_id.
         */
        private fun goDetails(
            data: ChatListEntity.DataBean.ChatterListBean?,
            context: Context?
        ) {
            if (SP.isGirl()) {//女
                if (data!!.sex == 2) {//同性
                    ToastUtils.showShort("女性无法查看其他女性")
                    return
                }
            }
            if (data!!.sex == 1) {//男
                if (!SP.isGirl()) {//同性
                    ToastUtils.showShort("男性无法查看其他男性")
                    return
                }
            }
            UserDetailsActivity.open(context!!, data.user_id)
        }

        /**
         * All rows in this list use the single item type 1.
         */
        override fun getItemType(): Int {
            return 1
        }

        override fun getLayoutId(): Int {
            return R.layout.item_list_chat
        }
    }

}
