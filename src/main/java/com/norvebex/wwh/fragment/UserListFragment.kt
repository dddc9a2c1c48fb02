/*
 * Shows a paged, single-column list of users loaded through ApiRequest.getUserList, with every
 * query value held as a string in one ArrayMap. loadDataStart, refreshData and the load-more
 * listener set PAGE and call getData. getData sends the request and hands the response to fillData
 * with its NetBack.Type, and fillData builds DefaultItem rows that either replace or extend the
 * adapter data. Callers chain setCanStartLoadDataStatus, updateParameters and setParameterOption
 * before the first load, and onActivityResult rewrites the filters. DefaultItem draws each row and
 * sends follow toggles, and a listener registered with RequireLikeAndBlackList applies follow
 * changes reported by that listener to rows already shown.
 */
package com.norvebex.wwh.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.listener.UserLikeAndBlackListener
import kotlinx.android.synthetic.main.fragment_user_list.*

class UserListFragment : BaseFragment() {

    // Created in initialize, so it is null until the fragment's views are set up.
    var mBaseRA: BaseRA? = null

    // Read by loadDataStart. It is false by default, so nothing is requested there until
    // setCanStartLoadDataStatus(true) has been called.
    private var mIsCanStatrtLoadData: Boolean = false
    // Time in milliseconds of the last request getData accepted. It is used to drop calls that
    // arrive within 10 ms of it.
    private var time: Long = 0

    // Keys into mParameters. Each one feeds one argument of getUserList.
    private val PAGE = "PAGE"
    private val SEX = "SEX"
    private val OPTION = "OPTION"
    private val CITY = "CITY"
    private val ONLINE = "ONLINE"
    private val KEYWORD = "KEYWORD"
    private val LIMIT = "LIMIT"

    // getData reads all seven keys with !!, so each key must stay present. The init block puts all
    // of them in before any load can run.
    private var mParameters = ArrayMap<String, String>()

    // Starts at page 1 with 15 rows per page, and fillData's end-of-list check uses the same 15.
    // SEX is picked from SP.isGirl(), and OPTION and CITY start at "-1".
    init {
        mParameters.put(PAGE, "1")
        mParameters.put(LIMIT, "15")
        mParameters.put(SEX, if (SP.isGirl()) "1" else "2")
        mParameters.put(OPTION, "-1")
        mParameters.put(CITY, "-1")
        mParameters.put(ONLINE, "0")
        mParameters.put(KEYWORD, "")
    }

    // The loading indicator is shown even when the gate is closed. A request is sent only when the
    // gate is open, and it always restarts from page 1.
    override fun loadDataStart() {
        mBaseView?.loading(true)
        if (mIsCanStatrtLoadData) {
            mParameters.put(PAGE, "1")
            getData(NetBack.Type.TYPE_FIRST)
        }
    }


    // Returns this so it can be chained with updateParameters and setParameterOption.
    fun setCanStartLoadDataStatus(isCanStartLoadData: Boolean): UserListFragment {
        mIsCanStatrtLoadData = isCanStartLoadData
        return this
    }


    override fun initialize() {
        if (SP.isGirl()) {
            tv.text = "只展示近期活跃用户"
        } else {
            tv.text = "只展示真人和近期活跃用户"
        }

        mBaseView?.setHeader(null)

        // A span count of 1 makes the grid lay out as a plain vertical list.
        val gridLayoutManager = GridLayoutManager(requireContext(), 1)

        mBaseRA = BaseRA()

        user_list_view.layoutManager = gridLayoutManager
        user_list_view.adapter = mBaseRA

        user_list_refresh.setOnRefreshListener {
            refreshData()
        }

        mBaseRA?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // PAGE is stored as a string and advanced before the request is sent, e.g. "2" becomes
            // "3". If that load fails, PAGE is stepped back so the same page is requested again.
            mParameters.put(PAGE, (mParameters.get(PAGE)!!.toInt() + 1).toString())
            getData(NetBack.Type.TYPE_LOAD)
        }, user_list_view)
        mBaseRA?.setEmptyView(View.inflate(requireContext(), R.layout.view_empty, null))


        /*请求关注或拉黑*/
        RequireLikeAndBlackList.add(object : UserLikeAndBlackListener {

            override fun isLike(isLike: Int, userId: Int) {
                for (bean in mBaseRA?.data!!) {
                    // The cast relies on every adapter row wrapping a ListBean, which holds
                    // because fillData adds only DefaultItem rows.
                    val listBean = bean.itemProvider.data as HomeEntity.DataBean.ListBean
                    if (listBean.userId == userId) {
                        listBean.setLikeTarget(isLike == 1)
                        mBaseRA?.notifyDataSetChanged()
                        break
                    }
                }
            }
        })
    }

    // The full-screen loader appears only when the list is empty, so existing rows stay visible
    // while a pull-to-refresh runs.
    fun refreshData() {
        if (mBaseRA?.data?.size == 0) {
            mBaseView?.loading(true)
        }
        mParameters.put(PAGE, "1")
        getData(NetBack.Type.TYPE_REFRESH)
    }

    // onActivityResult makes the same setLoadStatusDefault call after it changes filters.
    fun update() {
        setLoadStatusDefault()
    }

    // Only non-empty arguments overwrite a value, so null or "" keeps the earlier one. For
    // example, updateParameters(null, "3", null, null, null) changes only CITY. PAGE is not reset
    // and no request is sent here.
    fun updateParameters(sex: String?, city: String?, online: String?, option: String?, keyword: String?): UserListFragment {
        if (!TextUtils.isEmpty(sex)) {
            mParameters.put(SEX, sex!!)
        }
        if (!TextUtils.isEmpty(city)) {
            mParameters.put(CITY, city!!)
        }
        if (!TextUtils.isEmpty(online)) {
            mParameters.put(ONLINE, online!!)
        }
        if (!TextUtils.isEmpty(option)) {
            mParameters.put(OPTION, option!!)
        }
        if (!TextUtils.isEmpty(keyword)) {
            mParameters.put(KEYWORD, keyword!!)
        }
        return this
    }

    // Only requestCode 55 with resultCode 66 is handled. A missing extra reads as 0. If data
    // itself is null, each ?. yields null and toString() stores the text "null".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 55 && resultCode == 66) {
            val sexType = data?.getIntExtra("sexType", 0)

            val area = data?.getIntExtra("area", 0)
            val online = data?.getIntExtra("online", 0)

            mParameters.put(SEX, sexType.toString())
            mParameters.put(CITY, area.toString())
            mParameters.put(ONLINE, online.toString())
            // PAGE goes back to 1 so the next load starts from the first page under the new
            // filters.
            mParameters.put(PAGE, "1")
            setLoadStatusDefault()
        }
    }

    // Applies the same non-empty rule as updateParameters, but to OPTION alone.
    fun setParameterOption(option: String?): UserListFragment {
        if (!TextUtils.isEmpty(option)) {
            mParameters.put(OPTION, option!!)
        }
        return this
    }

    // For TYPE_LOAD, any incoming user whose userId is already in the adapter is skipped, so pages
    // that overlap add no duplicates. Every other type replaces the list, so no check is made.
    // Throws if the response has no list.
    fun fillData(type: NetBack.Type, data: HomeEntity) {
        val list = BaseRA.createEmptyDataList()

        for (bean in data.data?.list!!) {
            var isCanAdd = true
            if (type == NetBack.Type.TYPE_LOAD) {
                for (rdItem in mBaseRA?.data!!) {
                    val listBean = rdItem.itemProvider.data as HomeEntity.DataBean.ListBean
                    if (bean.userId == listBean.userId) {
                        isCanAdd = false
                        break
                    }
                }
            }
            if (isCanAdd)
                list.add(BaseRA.ItemBuilder.build(DefaultItem(bean)))
        }
        if (type == NetBack.Type.TYPE_LOAD) {
            Log.d("ojz", "-----------1-----------")
            mBaseRA?.addData(list)
        } else {
            Log.d("ojz", "-----------2-----------")
            mBaseRA?.setNewData(list)
        }
        // The count is taken before duplicates are removed and compared with the page size of 15.
        // For example, 9 results call loadMoreEnd and stop further paging, while exactly 15 call
        // loadMoreComplete and allow the next page.
        if (data.data?.list?.size!! < 15) {
            Log.d("ojz", "-----------3-----------")
            mBaseRA?.loadMoreEnd();
        } else {
            mBaseRA?.loadMoreComplete()
            Log.d("ojz", "-----------4-----------")
        }
    }

    // A call less than 10 ms after the last accepted one is dropped with no callback at all. The
    // type given here goes to NetBack and is also captured for fillData, which uses it to choose
    // between append and replace.
    fun getData(type: NetBack.Type) {
        val last = System.currentTimeMillis()
        if (last - time > 10) {
            time = last
            if (type == NetBack.Type.TYPE_FIRST) mBaseView?.loading(true)
            ApiRequest.obtain(this)
                    .getUserList(mParameters.get(SEX)!!, mParameters.get(CITY)!!, mParameters.get(ONLINE)!!, mParameters.get(OPTION)!!, mParameters.get(PAGE)!!, mParameters.get(LIMIT)!!, mParameters.get(KEYWORD)!!)
                    .execute(object : NetBack<HomeEntity>(type) {
                        // A first load and a refresh both hide the loader and end the refresh
                        // animation before filling. A refresh also sends an "addLocation"
                        // broadcast.
                        override fun onSuccessFirst(data: HomeEntity, json: String?) {
                            setLoadStatusSuccess()
                            mBaseView?.loading(false)
                            user_list_refresh?.finishRefresh()
                            fillData(type, data)
                        }

                        override fun onSuccessRefresh(data: HomeEntity, json: String?) {
                            setLoadStatusSuccess()
                            user_list_refresh?.finishRefresh()
                            mBaseView?.loading(false)

                            fillData(type, data)

                            //添加地址广播
                            val intent = Intent("addLocation")
                            requireContext().sendBroadcast(intent)
                        }

                        // A successful page load only fills. The adapter's load-more state is set
                        // inside fillData.
                        override fun onSuccessLoad(data: HomeEntity, json: String?) {
                            fillData(type, data)
                        }

                        // The retry view repeats a first load using whatever parameters are
                        // current when it is tapped.
                        override fun onErrorFirst(response: Response<String>?, e: Exception?) {
                            setLoadStatusFail()
                            mBaseView?.loadFail(View.OnClickListener {
                                getData(NetBack.Type.TYPE_FIRST)
                            })
                        }

                        override fun onErrorRefresh(response: Response<String>?, e: Exception?) {
                            user_list_refresh?.finishRefresh()
                            // A failed refresh shows the retry view only when there are no rows.
                            // Otherwise the old rows stay on screen.
                            if (mBaseRA != null && mBaseRA?.data?.size == 0) {
                                mBaseView?.loadFail(View.OnClickListener {
                                    getData(NetBack.Type.TYPE_FIRST)
                                })
                            }
                        }

                        override fun onErrorLoad(response: Response<String>?, e: Exception?) {
                            // loadMoreFail lets the adapter offer another load-more, which
                            // requests the same PAGE again.
                            mParameters.put(PAGE, (mParameters.get(PAGE)!!.toInt() - 1).toString())
                            mBaseRA?.loadMoreFail()
                        }
                    })
        }
    }

    override fun createView(): Int {
        return R.layout.fragment_user_list
    }


    /*
     * ------------------------------------------------------------------------------
     * Item
     * ------------------------------------------------------------------------------
     */


    inner class DefaultItem(data: HomeEntity.DataBean.ListBean) : BaseRA.RdItemProvider<HomeEntity.DataBean.ListBean>(data) {

        /**
         * All rows share item type 1.
         */
        override fun getItemType(): Int {
            return 1
        }

        override fun getLayoutId(): Int {
            return R.layout.item_list_home
        }

        /**
         * The new state is taken from the "action" field of the response rather than flipped
         * locally, so the row matches the server. An action of 1 means followed. Only this
         * holder's current position is redrawn.
         */
        fun likePeople(viewHolder: BaseRA.ViewHold, data: HomeEntity.DataBean.ListBean) {
            ApiRequest.obtain(viewHolder.itemView.context).postLikePeople(data.userId.toString()).execute(object : NetBack<Any>() {
                override fun onSuccess(entity: Any?, json: String?) {
                    val action = Json.parse(json).getJSONObject("data").getIntValue("action")
                    //关注，取消关注
                    data.setLikeTarget(action == 1)
                    mBaseRA?.notifyItemChanged(viewHolder.adapterPosition)
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
        }

        /**
         * Binds one row. Views are reused, so every element that can be hidden is reset before its
         * condition is checked.
         */
        @SuppressLint("SetTextI18n")
        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: HomeEntity.DataBean.ListBean) {
            val itemView = viewHolder.itemView
            val context = itemView.context

            val img = viewHolder.getView<ImageView>(R.id.item_home_img)
            val collection = viewHolder.getView<TextView>(R.id.item_home_collection)
            val loveView = viewHolder.getView<ImageView>(R.id.iv_tag)

            viewHolder.itemView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    // A tap opens the details screen. When the stored user sex equals the row's
                    // sex and the row is not the viewer's own, a toast is shown and nothing opens.
                    if (SP.get().getInt("USER_SEX_NORVEBEX") == data.sex && SP.get().getInt("USER_ID_NORVEBEX") != data.userId) {
                        ToastUtils.showShort(if (data.sex == 1) "男士无法查看其它男士详情" else "女士无法查看其它女士详情")
                        return
                    }
                    UserDetailsActivity.open(context, data.userId)
                }
            })
            collection.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    // The stored user id defaults to 0 when absent. Tapping follow on one's own
                    // row only shows a toast.
                    if (data.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                        ToastUtils.showShort("不能关注自己")
                        return
                    }
                    likePeople(viewHolder, data)
                }
            })
            // Needs a non-null avatar.
            ImageHelper.loadRCImage(context, data.avatar!!)?.into(img)

            viewHolder.setText(R.id.item_home_album_count, "" + data.albumCount)
            viewHolder.setText(R.id.item_home_name, data.nickname)

            if (data.likeTarget) {
                collection.text = "已关注"
                collection.setTextColor(ContextCompat.getColor(context, R.color.app_c))
                collection.setBackgroundResource(R.drawable.px6_cccccc_bai)
            } else {
                collection.text = "关注"
                collection.setTextColor(ContextCompat.getColor(context, R.color.app_love))
                collection.setBackgroundResource(R.drawable.px6_ff92ae_bai)
            }


            // Both views are hidden first so that a recycled row cannot keep a tag or label from
            // the user it showed before.
            loveView.visibility = View.GONE

            val tvId = viewHolder.getView<TextView>(R.id.item_home_active_contact)
            tvId.visibility = View.GONE




            //对方是男士  vip标志
            Log.d("ojz", "----------sex-----------" + data.sex)
            // Rows with sex 1 show only the vip mark, when vip is 1. Other rows prefer the goddess
            // mark over the real mark and show the contact label when activeContact is 1.
            if (data.sex == 1) {
                if (data.vip == 1) {
                    loveView.visibility = View.VISIBLE
                    loveView.setImageResource(R.mipmap.vip)
                }
            } else {
                if (data.goddess == 1) {
                    loveView.visibility = View.VISIBLE
                    loveView.setImageResource(R.mipmap.nvshen)
                } else if (data.real == 1) {
                    loveView.visibility = View.VISIBLE
                    loveView.setImageResource(R.mipmap.zhenren)
                }
                /*有社交账号时显示标签*/
                if (data.activeContact == 1) {
                    tvId.visibility = View.VISIBLE
                    tvId.text = "社交账号"
                }
            }

            val tvDistance = viewHolder.getView<TextView>(R.id.item_home_distance)
            // distanceHide equal to 1 takes priority over any distance value. Otherwise an empty
            // distance shows a placeholder.
            if (data.distanceHide == 1) {
                tvDistance.text = "保密"
            } else {
                if (TextUtils.isEmpty(data.distance)) {
                    tvDistance.text = "未知"
                } else {
                    tvDistance.text = data.distance
                }
            }


            viewHolder.setText(R.id.item_home_age, data.age.toString() + "岁")
            viewHolder.setText(R.id.item_home_profession, data.profession)


            if (data.locationCity != "") {
                viewHolder.setText(R.id.item_home_city, data.locationCity)
            } else {
                viewHolder.setText(R.id.item_home_city, "未知")
            }


            val tvTimer = viewHolder.getView<TextView>(R.id.last_login_time)
            // The hidden flag wins over everything else. If online is 1, the lastOnline text is
            // replaced by an online label, but the view is still hidden when lastOnline is empty,
            // even for an online user.
            tvTimer.visibility = View.VISIBLE
            if (data.onlineTimeHide == 1) {
                tvTimer.text = "保密"
                tvTimer.setTextColor(ContextCompat.getColor(context, R.color.app_jiu))
                tvTimer.setBackgroundResource(R.drawable.bg_18)
            } else {
                tvTimer.text = data.lastOnline
                if (data.online == 1) {
                    tvTimer.text = "在线"
                    tvTimer.setTextColor(Color.WHITE)
                    tvTimer.setBackgroundResource(R.drawable.bg_19)
                } else {
                    tvTimer.setTextColor(ContextCompat.getColor(context, R.color.app_jiu))
                    tvTimer.setBackgroundResource(R.drawable.bg_18)
                }
                if (TextUtils.isEmpty(data.lastOnline)) {
                    tvTimer.visibility = View.GONE
                }
            }
        }
    }
}
