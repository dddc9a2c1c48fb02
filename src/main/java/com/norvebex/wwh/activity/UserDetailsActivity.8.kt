package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.UserDetailsAlbumAdapter
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter
import com.norvebex.wwh.widget.GridSpacingItemDecoration

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    private var dialog: AlertDialog? = null

    var presenter :UserDetailsPresenter? = null
    
    var mQMUITipDialog:QMUITipDialog? = null

    private var popupWindow: PopupWindow? = null

    private var userDetailsAlbumAdapter: UserDetailsAlbumAdapter? = null

    var userDetailsData: UserDetailsEntity.DataBean? = null

    // Shows at most the first 8 album images in a 4-column grid
    private fun onAlbum() {
        userDetailsData?.apply {
            findViewById<RecyclerView>(R.id.rv_user_details_list).visibility = View.VISIBLE
            target?.album?.let {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_user_details_img).visibility = View.GONE
                    val subList = ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>()
                    // At most eight images are shown; with 12 album entries minSize is 8 and the
                    // first 8 go into the grid.
                    val minSize = minOf(it.size,8)
                    for (i in 0 until minSize){
                        subList.add(it[i])
                    }
                    // Later calls, such as the reload in onResume, only swap the data, so the
                    // layout manager, decoration and click listener are set up once.
                    userDetailsAlbumAdapter?.let { adapter->
                        adapter.setNewData(subList)
                    }?:run {
                        userDetailsAlbumAdapter = UserDetailsAlbumAdapter(subList)
                        // The count passed here is the total minus eight; for 12 images it is 4.
                        userDetailsAlbumAdapter?.setAlbumCount(it.size-8)
                        findViewById<RecyclerView>(R.id.rv_user_details_list).apply {

                            // The grid never scrolls vertically on its own.
                            layoutManager = object : GridLayoutManager(this@UserDetailsActivity, 4) {
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }
                            // This guard keeps the spacing decoration from being added a second
                            // time, which would double the gaps.
                            if (itemDecorationCount == 0) {
                                addItemDecoration(GridSpacingItemDecoration(4, resources.getDimensionPixelSize(R.dimen.x8), false))
                            }
                            itemAnimator = DefaultItemAnimator()
                            adapter = userDetailsAlbumAdapter
                        }
                        userDetailsAlbumAdapter?.setOnItemMoreClickListener(object : UserDetailsAlbumAdapter.OnItemMoreClickListener{
                            override fun onItemClick(helper: BaseViewHolder, item: UserDetailsEntity.DataBean.TargetBean.AlbumBean) {

                                // With sex 2 and an albumCount of 0, a tap goes to meIsAlbum
                                // instead of the preview.
                                if (userDetailsData?.sex == 2 && userDetailsData?.albumCount == 0){
                                    meIsAlbum()
                                }else{
                                    // The full album is passed, not the eight-item sublist. The
                                    // grid shows the first eight in the same order, so
                                    // adapterPosition points to the same image.
                                    MediaPreviewActivity.open(this@UserDetailsActivity,
                                        userDetailsData?.target?.album as ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>,
                                        helper.adapterPosition,userDetailsData?.target?.userId!!)

                                }
                            }
                        })


                    }
                }else{
                    findViewById<TextView>(R.id.tv_user_details_img).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showApplyDialog(){
        
        // Applying to one's own profile is refused before any dialog is built.
        if (SP.getUserId() == userDetailsData?.target?.userId){
            ToastUtils.showShort("自己无法向自己申请")
            return
        }
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.view_apply, null)
        val mViewApplyClose = dialogLayout.findViewById<ImageView>(R.id.apply_close)
        val mViewApplyCancel = dialogLayout.findViewById<TextView>(R.id.apply_ok)
        dialogLayout.findViewById<TextView>(R.id.tv_apply_title).text = "${userDetailsData?.target?.nickname}设置了限制"
        val dialog = builder.create()
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // setContentView comes after show(), because show() installs the standard alert
            // layout, which would otherwise replace this view.
            dialog.show()
            it.setContentView(dialogLayout)
        }
        dialog.setOnDismissListener(ApplyDialogDismissListener(dialog))
        mViewApplyCancel.setOnClickListener {
            dialog.dismiss()
            if (userDetailsData?.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)){
                showUnlockMeAlbumDialog(2)
            }else{
                // Request code 300 must match the first branch of onActivityResult, where the
                // picked image is handed to applyAlbum.
                PictureUtil.selectImage(this, 1, 300)
            }
        }
        mViewApplyClose.setOnClickListener(ApplyCloseListener(dialog))
    }

    fun applyAlbum(path: String) {
        val applyDialog = TipDialogUtil.showLoading(this, "请求中...")
        ThreadUtil.POOL.submit(Runnable {
            // The loading dialog is dismissed through runOnUiThread because this runnable runs on
            // the pool thread.
            runOnUiThread { applyDialog?.dismiss() }
        })
    }

    private class ApplyDialogDismissListener(private val dialog: AlertDialog)
        : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface?) {
            dialog.dismiss()
        }
    }


    private class ApplyCloseListener(private val dialog: AlertDialog)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private fun signProgram(imagePath: String) {
        mQMUITipDialog = TipDialogUtil.showLoading(this,"报名中...")
        ThreadUtil.POOL.submit(Runnable {
            runOnUiThread { mQMUITipDialog?.dismiss() }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        LogUtils.d(requestCode, resultCode)
        try {
            // Only the first picked item that is an image is used. An empty result returns before
            // the other request codes are checked.
            if (requestCode == 300 && resultCode == RESULT_OK) {
                val result = PictureSelector.obtainMultipleResult(data)

                if (result.isEmpty()) {
                    return
                }

                result.firstOrNull { PictureMimeType.eqImage(it.mimeType) }?.let { applyAlbum(it.path) }

            }
            if (resultCode == Activity.RESULT_OK && requestCode == 326) {
                val images = PictureSelector.obtainMultipleResult(data)
                // signProgram runs once for each selected image, and each call replaces
                // mQMUITipDialog.
                for (media in images) {
                    if (PictureMimeType.eqImage(media.mimeType)) {
                        val path = PathUtil.getRealPathFromUri(media.path)
                        signProgram(path!!)


                    }
                }
            }

            if (resultCode == Activity.RESULT_OK && requestCode == 374) {
                val images = PictureSelector.obtainMultipleResult(data)
                // Only image items are collected as paths, while the full media list is passed
                // alongside them.
                val list = ArrayList<String>()
                images.forEach {
                    if (PictureMimeType.eqImage(it.mimeType)) {
                        val path = PathUtil.getRealPathFromUri(it.path)
                        list.add(path!!)
                    }
                }
                PreviewBurnActivity.open(this,list,0,arrayListOf(),images)
            }

        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
        }
    }

    /**
     * The tips text and the apply button change on the main thread.
     */
    override fun onResponse() {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_user_details_tips).text = "已发送申请，对方确认后，你会收到消息提醒"
            findViewById<TextView>(R.id.tv_user_details_apply).visibility = View.GONE
        }
    }


    private fun showBlacklistDialog() {
        DialogUtil.obtain(this,R.layout.view_blacklist).apply {
            val mViewBlackListClose = view?.findViewById<ImageView>(R.id.blacklist_close)
            val mViewBlackListCancel = view?.findViewById<TextView>(R.id.blacklist_ok)
            mViewBlackListCancel?.setOnClickListener(fun(_: View) { 
                presenter?.addBlackUser(userDetailsData?.target?.userId!!)
                hide(0)
            })
            mViewBlackListClose?.setOnClickListener(BlacklistCloseListener(this))
            show()
        }
    }

    override fun onAddBlackUser() {
        userDetailsData?.blackTarget = true
    }

    override fun onDeleteBlackUser() {
        userDetailsData?.blackTarget = false
    }

    private class BlacklistCloseListener(private val dialog: DialogUtil)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.hide(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The reload is skipped until details have been loaded at least once.
        userDetailsData?.let {
            presenter?.userDetails(false)
        }
    }

    companion object {

        fun open(context: Context, userId: Any) {

            val intent = Intent()
            // userId may be of any type and is always sent as its String form.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)

        }


    }

    override fun onProgress(show: Boolean) {
        runOnUiThread {
            // Any tip dialog already showing is dismissed first, so a new one never stacks on top
            // of it.
            mQMUITipDialog?.dismiss()
            if (show){
                mQMUITipDialog = TipDialogUtil.showLoading(this)
            }else{
                mQMUITipDialog?.dismiss()
            }
        }

    }

    override fun ocOmpletePay() {
        // Both the popup and the dialog are closed before the wallet is fetched again.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        presenter?.getWallet()
    }

}
