package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserAlbumEntity
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.presenter.UserDetailsPresenter
import kotlinx.android.synthetic.main.activity_user_details.*

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {



    companion object {
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // The id is always passed as a string, whatever type the caller gives.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val presenter by lazy {
        UserDetailsPresenter(this)
    }
    private var picData = ArrayList<String>()
    var userDetailsData: UserDetailsEntity.DataBean? = null
    private var likeTarget = false
    private var userId: Any? = null
    private var more: PopupWindow? = null
    private var imagePopupWindow: PopupWindow? = null
    private var popupWindowAdapter: ImagePopupWindowAdapter? = null
    private lateinit var albumAdapter: AlbumAdapter
    private val albumData = ArrayList<UserAlbumEntity.DataBean?>()

    override fun frozen(data: UserDetailsEntity.DataBean?, userId: String) {
        // Throws if data, target or avatar is null.
        ImageHelper.loadRCImage(this, data?.target?.avatar!!)
            ?.into(findViewById<ImageView>(R.id.iv_user_details_head))
        // An unset stored id reads as 0, so it only matches a profile whose userId is 0.
        if( data?.target?.userId == SP.get().getInt( "USER_ID_NORVEBEX", 0)){
            tv_user_details_send_news.visibility = View.GONE
            fl_like.visibility = View.GONE
            iv_user_details_more.visibility = View.GONE
        }else{
            tv_user_details_send_news.visibility = View.VISIBLE
            fl_like.visibility = View.VISIBLE
            iv_user_details_more.visibility = View.VISIBLE
        }

        tv_user_details_tile.text = data?.target?.nickname

        if( TextUtils.isEmpty(data?.target?.city)){
            tv_user_details_city.text =  "保密"
        }else{
            tv_user_details_city.text =  data?.target?.city
        }

        if(data?.target?.distanceHide == 1){
            tv_user_details_distance.text = "保密"
        }else{
            tv_user_details_distance.text = data?.target?.distance
        }

        // Reset to the default look first, because only the online branch changes colour and
        // background.
        tv_user_details_time.setTextColor( ContextCompat.getColor(this, R.color.app_jiu))
        tv_user_details_time.setBackgroundResource(  R.drawable.bg_18)
        if(  data?.target?.onlineTimeHide == 1){
            tv_user_details_time.text = "保密"
        }else{
            if(    data?.target?.online == true){
                tv_user_details_time.text = "在线"
                tv_user_details_time.setTextColor(Color.WHITE)
                tv_user_details_time.setBackgroundResource(  R.drawable.bg_19)
            }else{
                tv_user_details_time.text = data?.target?.lastOnline
            }
        }

        // This comes after the text is set, so an empty lastOnline hides the view even when it
        // reads "在线" or "保密".
        if( TextUtils.isEmpty(data?.target?.lastOnline)){
            tv_user_details_time.visibility = View.GONE
        }
        // This runs after the own-profile check, so the send-news button ends up hidden either
        // way. fl_like and the more button keep what that check set.
        tv_user_details_send_top.visibility = View.GONE
        ll_user_details_blacklist1.visibility = View.GONE
        ll_user_details_blacklist2.visibility = View.GONE
        tv_user_details_send_news.visibility = View.GONE
        ll_blogs.visibility = View.GONE
        ll_bottom.visibility = View.GONE
        ll_user_details_blacklist.visibility = View.GONE
        ll_user_details_frozen.visibility = View.VISIBLE
    }

    override fun errCode(type: Int) {
        // Everything here hinges on remainKey <= 0. That case gets the Dialog style, a dialog that
        // cannot be cancelled, and a dismiss that finishes the activity. userDetailsData must be
        // set before errCode runs, or this throws.
        val builder: AlertDialog.Builder = if (userDetailsData!!.remainKey <= 0) {
            AlertDialog.Builder(this, R.style.Dialog)
        } else {
            AlertDialog.Builder(this)
        }
        val view = LayoutInflater.from(this).inflate(R.layout.view_frequency, null)
        val frequencyClose: ImageView = view.findViewById<View>(R.id.frequency_close) as ImageView
        val tvOk = view.findViewById<TextView>(R.id.frequency_ok)
        val title = view.findViewById<TextView>(R.id.frequency_title)
        val content = view.findViewById<TextView>(R.id.frequency_content)
        // Type 1 always reports the limit as used up and hides both blacklist rows. Whether the
        // dialog can be cancelled still depends on remainKey.
        if (type == 1) {
            ll_user_details_blacklist1.visibility = View.GONE
            ll_user_details_blacklist2.visibility = View.GONE
            // A stored value of 1 picks the membership prompt. Any other value, including the
            // default 0 when unset, picks the verification prompt.
            if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
                title.text = "今天的查看次数已用完"
                content.text = "非会员每天只能查看15位女士"
                tvOk.text = "升级会员"
            } else {
                title.text = "今天的查看次数已用完"
                content.text = "未认证每天只能查看15位男士"
                tvOk.text = "马上认证"
            }
        } else {
            if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
                if (userDetailsData!!.remainKey <= 0) {
                    title.text = "今天的查看次数已用完"
                } else {
                    title.text = "你今天还能查看" + userDetailsData?.remainKey + "位女士"
                }
                content.text = "非会员每天只能查看15位女士"
                tvOk.text = "升级会员"
            } else {
                if (userDetailsData!!.remainKey <= 0) {
                    title.text = "今天的查看次数已用完"
                } else {
                    title.text = "你今天还能查看" + userDetailsData?.remainKey + "位男士"
                }
                content.text = "未认证每天只能查看15位男士"
                tvOk.text = "马上认证"
            }
        }
        // 显示
        val dialog = builder.create()
        if (userDetailsData!!.remainKey <= 0) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            // The view is set after show() so the alert's own layout, installed when it is first
            // shown, does not replace it.
            window.setContentView(view)
        }
        // With no views left, every way out of the dialog ends this screen, including the OK
        // button's dismiss.
        dialog.setOnDismissListener { dialog.dismiss()
            if ( userDetailsData!!.remainKey <= 0){
                finish()
            } }
        tvOk.setOnClickListener {
            dialog.dismiss()
            // The action is picked by matching the label set above, so these strings must stay
            // identical to the ones in the branches.
            val string = tvOk.text.toString().trim()
            if (string == "升级会员") {
                OpenVipActivity.open(this)
            } else if (string == "马上认证") {
                AuthenticationActivity.open(this)
            }
        }

        frequencyClose.setOnClickListener( ErrCodeClickListener(dialog ))
    }

    fun meIsAlbum() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_me_is_album, null)
        val meIsAlbumClose = view.findViewById<ImageView>(R.id.me_is_album_close)
        val meIsAlbumOk = view.findViewById<TextView>(R.id.me_is_album_ok)
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        meIsAlbumOk.setOnClickListener {
            dialog.dismiss()
            PictureUtil.selectImage(this@UserDetailsActivity, 9, 374)
        }
        meIsAlbumClose.setOnClickListener(MeIsAlbumListener(dialog))
    }

    override fun onAction(isLike:Int) {

        // 0 是取消爱好 1 是爱好  通知爱好
        likeTarget = isLike != 0

        // Throws unless the details and target userId are already loaded.
        RequireLikeAndBlackList.notifyData(isLike, userDetailsData!!.target?.userId!!)


        if (isLike == 1) {//已喜欢
            iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_like))
        } else {
            iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_unlike))
        }
    }

    // This mirrors onJoin: the flag goes false, and the button offers "加入" again.
    override fun onJoined() {
        jioned = false
        tvMoreJoin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_join), null, null, null)
        tvMoreJoin.text = "加入"
    }

    override fun onAlbum(dataBeans: List<UserAlbumEntity.DataBean?>) {
        // popupWindowAdapter must exist before albums arrive. albumData is never cleared, so
        // repeated calls append duplicates.
        popupWindowAdapter!!.setNewData(dataBeans)
        albumAdapter.setNewData(dataBeans)

        albumData.addAll(dataBeans)
    }

    override fun onJoin() {
        jioned = true
        tvMoreJoin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_not_join), null, null, null)
        tvMoreJoin.text = "撤出"
    }

    inner class ErrCodeClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            if (userDetailsData!!.remainKey <= 0) {
                finish()
            }
        }
    }

    inner class MeIsAlbumListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    inner class ImagePopupWindowClick : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.bt1 -> {
                    // This toggles the blacklist from the current isHasBlack flag, so that flag
                    // must reflect the server state.
                    if (dataBean!!.target!!.isHasBlack) {
                        presenter.blackListDelete(dataBean!!.target)
                    } else {
                        presenter.blackListAdd(dataBean!!.target)
                    }
                }
                R.id.bt2->{
                    report()
                }

            }
            // The popup closes after any click, including ids handled by neither branch.
            imagePopupWindow?.dismiss()

        }
    }



}
