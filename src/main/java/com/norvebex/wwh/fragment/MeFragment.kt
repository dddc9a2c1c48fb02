/*
 * Shows the signed-in user's own tab. MePresenter loads the profile and reports back through the
 * Listener callbacks, and onData fills the header, membership label, invite code and album grid
 * from that result. Pull-to-refresh, loadDataStart, the failure retry and onAlbumBurn all call
 * presenter.init, so each reload replaces the album list in place. Row clicks either open other
 * screens or build small transparent dialogs through createDialog. Some dialog buttons call the
 * presenter, which answers through callbacks such as showCodeOkDialog or onAlbumBurn. The update
 * check can download a newer package and shows its progress inside the update dialog.
 */
package com.norvebex.wwh.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.maning.updatelibrary.InstallUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Url
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.BuildConfig
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.AuthenticationGoddessActivity
import com.norvebex.wwh.activity.BlacklistActivity
import com.norvebex.wwh.activity.EditInfoActivity
import com.norvebex.wwh.activity.LoveActivity
import com.norvebex.wwh.activity.MoneyActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.activity.PreviewBurn2Activity
import com.norvebex.wwh.activity.PrivacyActivity
import com.norvebex.wwh.activity.SettingActivity
import com.norvebex.wwh.activity.SettingEnvelopesActivity
import com.norvebex.wwh.activity.WebActivity
import com.norvebex.wwh.adapter.BaseAdapter
import com.norvebex.wwh.adapter.EvaluateAdapter
import com.norvebex.wwh.entity.EvaluateEntity
import com.norvebex.wwh.entity.UpdateEntity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.presenter.MePresenter
import com.norvebex.wwh.utils.Token
import com.zhouyou.http.EasyHttp

import kotlinx.android.synthetic.main.fragment_me.*

import java.io.File

import kotlin.jvm.internal.Ref

/**
 * 我的
 */
class MeFragment : BaseFragment(), View.OnClickListener, MePresenter.Listener {

    companion object {
        // 更换头像的选图请求码
        const val REQUEST_AVATAR = 189
    }

    /**
     * Created in initialize and released in onDestroy, so it is null before the view is set up;
     * every use goes through ?. for that reason.
     */
    private var presenter: MePresenter? = null
    /**
     * Holds the one loading dialog that onProgress can show, so the next call can dismiss it
     * first.
     */
    private var mQMUITipDialog: QMUITipDialog? = null
    /**
     * The last profile delivered to onData; it stays null until the first successful load, so the
     * invite code and privacy album count read it with ?.
     */
    private var userData: UserEntity.DataBean? = null
    /**
     * This same list object is given to the adapter and passed to PreviewBurn2Activity and
     * SettingEnvelopesActivity. It is therefore refilled in place, never replaced.
     */
    private val albums = ArrayList<UserEntity.DataBean.AlbumsBean>()
    private var albumAdapter: AlbumAdapter? = null

    override fun createView(): Int {
        return R.layout.fragment_me
    }

    override fun initialize() {
        mBaseView?.setHeader(null)
        presenter = MePresenter(this)
        // A pull just asks the presenter to reload. The spinner is stopped later by onData or
        // loadFail through onRefreshing(false).
        srl_me.setOnRefreshListener {
            presenter?.init()
        }
        // 相册：点击进入相册管理（阅后即焚、删除）
        albumAdapter = AlbumAdapter(albums)
        rv_me_album.layoutManager = GridLayoutManager(requireContext(), 4)
        rv_me_album.adapter = albumAdapter
        // The position from the grid indexes albums directly, because the adapter was built on
        // that same list.
        albumAdapter?.setOnItemChildClickListener { _, _, position ->
            PreviewBurn2Activity.open(requireActivity(), position, albums)
        }
        // 女生去认证，男生去开通会员
        ll_me_authentication.visibility = if (SP.isGirl()) View.VISIBLE else View.GONE
        iv_me_head.setOnClickListener(this)
        tv_me_edit.setOnClickListener(this)
        ll_me_envelopes.setOnClickListener(this)
        ll_me_recovery.setOnClickListener(this)
        ll_me_vip.setOnClickListener(this)
        ll_me_money.setOnClickListener(this)
        ll_me_authentication.setOnClickListener(this)
        ll_me_evaluate.setOnClickListener(this)
        ll_me_love.setOnClickListener(this)
        ll_me_blacklist.setOnClickListener(this)
        ll_me_privacy.setOnClickListener(this)
        ll_me_code.setOnClickListener(this)
        ll_me_exchange.setOnClickListener(this)
        ll_me_update.setOnClickListener(this)
        ll_me_setting.setOnClickListener(this)
    }

    /**
     * The first load shows the full-page loading state, unlike a pull-to-refresh. onData or
     * loadFail turns it off again.
     */
    override fun loadDataStart() {
        mBaseView?.loading(true)
        presenter?.init()
    }

    override fun onClick(v: View) {
        val activity = requireActivity()
        when (v.id) {
            R.id.iv_me_head -> PictureUtil.selectImage(this, 1, REQUEST_AVATAR)      // 更换头像
            R.id.tv_me_edit -> presenter?.userEdit()                                  // 编辑资料
            // With no photos yet there is nothing to price, so a hint dialog shows instead of the
            // settings page.
            R.id.ll_me_envelopes -> {                                                 // 红包照片
                if (albums.isEmpty()) {
                    showSettingEnvelopesDialog()
                } else {
                    SettingEnvelopesActivity.open(activity, albums)
                }
            }
            R.id.ll_me_recovery -> showRecoveryDialog()                               // 恢复阅后即焚
            R.id.ll_me_vip -> OpenVipActivity.open(activity)                          // 会员中心
            R.id.ll_me_money -> MoneyActivity.open(activity)                          // 我的钱包
            R.id.ll_me_authentication -> showAuthenticationDialog()                   // 认证
            R.id.ll_me_evaluate -> presenter?.evaluate()                              // 我的评价
            R.id.ll_me_love -> LoveActivity.open(activity)                            // 我喜欢的
            R.id.ll_me_blacklist -> BlacklistActivity.open(activity)                  // 黑名单
            // Passes null when the profile has not loaded yet, and 0 when the profile has no
            // albums at all.
            R.id.ll_me_privacy -> PrivacyActivity.open(activity, userData?.albums?.size) // 隐私设置
            R.id.ll_me_code -> showCodeDialog()                                       // 邀请码
            R.id.ll_me_exchange -> showExchangeDialog()                               // 兑换
            R.id.ll_me_update -> checkUpdate()                                        // 检查更新
            R.id.ll_me_setting -> SettingActivity.open(activity)                      // 设置
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only for the avatar request and only when the picker returned RESULT_OK. A cancel
        // leaves the avatar unchanged.
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK) {
            // 只取第一张图片作为头像
            for (media in PictureSelector.obtainMultipleResult(data)) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    // When the path cannot be resolved the whole handler returns, so later images
                    // in the result are not tried either.
                    val path = PathUtil.getRealPathFromUri(media.path) ?: return
                    presenter?.displayImage(path, requireContext())
                    break
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    /**
     * 建一个透明背景的弹框，内容为 view
     */
    private fun createDialog(view: View): AlertDialog {
        val dialog = AlertDialog.Builder(requireContext()).create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        return dialog
    }

    //认证：真人认证或女神认证
    private fun showAuthenticationDialog() {
        // One mutable index is handed to both listener objects so the list choice and the confirm
        // button share the same value. The confirm callback opens real-person verification for 0
        // and goddess verification for anything else.
        val selectPosition = Ref.IntRef()
        AlertDialog.Builder(requireContext())
            .setTitle("选择认证方式")
            .setSingleChoiceItems(arrayOf("真人认证", "女神认证"), 0, SelectPositionListener(selectPosition))
            .setPositiveButton("确定", SelectPositionConfirmListener(DialogInterface.OnClickListener { _, which ->
                if (which == 0) {
                    AuthenticationActivity.open(requireActivity())
                } else {
                    AuthenticationGoddessActivity.open(requireActivity())
                }
            }, selectPosition))
            .setNegativeButton("取消", null)
            .show()
    }

    //邀请码
    private fun showCodeDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_me_code, null)
        // Before the profile loads, inviteCode is null and the code view stays empty.
        view.findViewById<TextView>(R.id.tv_code)?.text = userData?.inviteCode
        val dialog = createDialog(view)
        dialog.setOnDismissListener(CodeDismissListener(dialog))
        view.findViewById<ImageView>(R.id.code_close)?.setOnClickListener(CodeClickListener(dialog))
        // The dialog closes before the request starts, and a success comes back as
        // showCodeOkDialog.
        view.findViewById<TextView>(R.id.code_ok)?.setOnClickListener {
            dialog.dismiss()
            presenter?.helpInviteCode()
        }
    }

    //恢复阅后即焚照片
    private fun showRecoveryDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_me_recovery, null)
        val dialog = createDialog(view)
        dialog.setOnDismissListener(RecoveryDismissListener(dialog))
        view.findViewById<ImageView>(R.id.recovery_close)?.setOnClickListener(RecoveryClickListener(dialog))
        view.findViewById<TextView>(R.id.recovery_ok)?.setOnClickListener {
            dialog.dismiss()
            // The reply arrives as onAlbumBurn, which reloads the profile so the album grid shows
            // the restored photos.
            presenter?.albumBurn()
        }
    }

    //还没有照片时的红包照片提示
    private fun showSettingEnvelopesDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_me_envelopes, null)
        val dialog = createDialog(view)
        dialog.setOnDismissListener(SettingEnvelopesDismissListener(dialog))
        view.findViewById<ImageView>(R.id.envelopes_close)?.setOnClickListener(SettingEnvelopesClickListener(dialog))
        view.findViewById<TextView>(R.id.envelopes_ok)?.setOnClickListener(SettingEnvelopesClickListener(dialog))
    }

    //兑换
    private fun showExchangeDialog() {
        // This dialog comes from DialogUtil rather than createDialog, so it is closed with hide()
        // on that helper.
        val dialogUtil = DialogUtil.obtain(requireActivity(), R.layout.view_me_exchange).show()
        val view = dialogUtil.getView()
        view?.findViewById<ImageView>(R.id.exchange_close)?.setOnClickListener(ExchangeClickListener(dialogUtil))
        view?.findViewById<TextView>(R.id.exchange_ok)?.setOnClickListener {
            dialogUtil.hide()
            // The web page gets the session as the x-sessionId query parameter, built from the
            // stored token, for example INNER_EXCHANGE?x-sessionId=abc.
            WebActivity.open(requireActivity(), "兑换", Url.INNER_EXCHANGE + "?x-sessionId=" + Token.getToken())
        }
    }

    //检查更新
    private fun checkUpdate() {
        ApiRequest.obtain(this).checkVersion(BuildConfig.VERSION_NAME).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                val updateInfo = GsonUtils.fromJson(response.body(), UpdateEntity::class.java)
                val data = updateInfo?.data
                // A new version shows only when the reply parses, its code is 0 and data is
                // present. Any other parsed reply, including a null parse, reports that the app is
                // already up to date.
                if (updateInfo?.code == 0 && data != null) {
                    showCheckUpdateDialog(data)
                } else {
                    ToastUtils.showShort("已是最新版本")
                }
            }
        })
    }

    private fun showCheckUpdateDialog(data: UpdateEntity.DataBean) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_update_dialog, null)
        // The !! calls require the update layout to contain these three views; a missing id fails
        // here with a NullPointerException.
        val close = view.findViewById<ImageView>(R.id.end_close)!!
        val ok = view.findViewById<TextView>(R.id.end_ok)!!
        val progress = view.findViewById<ProgressBar>(R.id.progress)!!
        view.findViewById<TextView>(R.id.version)?.text = "V" + data.version
        view.findViewById<TextView>(R.id.upgrade)?.text = data.upgrade
        val dialog = createDialog(view)
        dialog.setCanceledOnTouchOutside(false)
        // 强制更新不能关闭
        if (data.is_force() == 1) {
            dialog.setCancelable(false)
            close.visibility = View.GONE
        }
        dialog.setOnDismissListener(CheckUpdateDismissListener(dialog))
        close.setOnClickListener(CheckUpdateClickListener(dialog))
        ok.setOnClickListener {
            // Without a url the button does nothing, and it stays visible.
            val url = data.url ?: return@setOnClickListener
            // The button is swapped for the progress bar so one tap starts one download.
            ok.visibility = View.GONE
            progress.visibility = View.VISIBLE
            val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "appupdate"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            EasyHttp.downLoad(url)
                .savePath(path)
                .saveName(url.substring(url.lastIndexOf("/")))
                .execute(DownloadCallback(this, progress))
        }
    }

    /**
     * 安装下载好的安装包
     */
    fun installApk(path: String) {
        // Hands the file at path to InstallUtils, reporting through a new InstallApkCallBack.
        InstallUtils.installAPK(requireActivity(), path, InstallApkCallBack())
    }

    override fun onPath(path: String) {
        // Shows the avatar the presenter hands back from a local path, before or without a profile
        // reload.
        ImageHelper.loadRCImage(requireContext(), path)?.into(iv_me_head)
    }

    override fun onData(body: UserEntity.DataBean) {
        // Marking success here is what later stops loadFail from replacing the page with the retry
        // screen.
        setLoadStatusSuccess()
        mBaseView?.loading(false)
        onRefreshing(false)
        userData = body
        // 认证页面读取的认证状态
        SP.get().put("REAL_STATUS", body.realStatus)
        SP.get().put("REAL_GODDESS", body.goddessStatus)
        // A null avatar leaves whatever image the header already shows.
        body.avatar?.let { ImageHelper.loadRCImage(requireContext(), it)?.into(iv_me_head) }
        tv_me_name.text = body.nickname
        tv_me_id.text = "ID：${body.userId}"
        // Only 1 reads as active; 0, 2 or any other value shows as not active.
        tv_me_vip.text = if (body.vip == 1) "已开通" else "未开通"
        tv_me_code.text = body.inviteCode
        albums.clear()
        // The list is cleared, then refilled, then announced, so the adapter never sees stale
        // rows. A null albums list leaves the grid empty.
        body.albums?.let { albums.addAll(it) }
        albumAdapter?.notifyDataSetChanged()
    }

    override fun loadFail() {
        onRefreshing(false)
        // 从未加载成功时显示重试页
        if (!isLoadDateSuccess()) {
            setLoadStatusFail()
            mBaseView?.loadFail(View.OnClickListener { presenter?.init() })
        }
    }

    override fun onRefreshing(isRefreshing: Boolean) {
        // The synthetic view lookup gives null once the fragment's view is gone, so late presenter
        // callbacks are ignored here.
        if (srl_me == null) return
        if (isRefreshing) srl_me.autoRefresh() else srl_me.finishRefresh()
    }

    override fun showCodeOkDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_me_code_ok, null)
        val dialog = createDialog(view)
        dialog.setOnDismissListener(CodeOkDismissListener(dialog))
        view.findViewById<ImageView>(R.id.code_ok_close)?.setOnClickListener(CodeOkFirstClickListener(dialog))
        view.findViewById<TextView>(R.id.code_ok_ok)?.setOnClickListener(CodeOkSecondClickListener(dialog))
    }

    override fun onAlbumBurn() {
        presenter?.init()
    }

    override fun onData(body: UserInfo) {
        // This UserInfo overload is separate from the profile onData and opens the edit page in
        // update mode with the given data.
        EditInfoActivity.open(requireActivity(), EditInfoActivity.TYPE_UPDATE, body)
    }

    override fun onToast(msg: String) {
        // 上传头像时会在子线程回调
        activity?.runOnUiThread {
            if (msg.isNotEmpty()) ToastUtils.showShort(msg)
        }
    }

    override fun onProgress(show: Boolean) {
        activity?.runOnUiThread {
            // The old dialog is always dismissed first, so repeated show calls leave at most one
            // loading dialog from here.
            mQMUITipDialog?.dismiss()
            if (show) {
                mQMUITipDialog = TipDialogUtil.showLoading(requireActivity())
            }
        }
    }

    override fun onEvaluate(data: ArrayList<EvaluateEntity.DataBean>) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_me_evaluate, null)
        val rv = view.findViewById<RecyclerView>(R.id.rv_me_evaluate)!!
        // Shows the received evaluations in a three-column grid inside a transparent dialog.
        rv.layoutManager = GridLayoutManager(requireContext(), 3)
        rv.adapter = EvaluateAdapter(data)
        val dialog = createDialog(view)
        dialog.setOnDismissListener(EvaluateDismissListener(dialog))
        view.findViewById<ImageView>(R.id.me_evaluate_close)?.setOnClickListener(EvaluateClickListener(dialog))
    }

    /**
     * 我的相册
     */
    private class AlbumAdapter(list: ArrayList<UserEntity.DataBean.AlbumsBean>) :
        BaseAdapter<UserEntity.DataBean.AlbumsBean, BaseViewHolder>(R.layout.item_me_album, list) {
        override fun convert(helper: BaseViewHolder, item: UserEntity.DataBean.AlbumsBean) {
            // Registering the whole item layout is what routes taps to the item-child listener set
            // in initialize.
            helper.addOnClickListener(R.id.item_me_album_layout)
            Glide.with(mContext).load(item.image).into(helper.getView<ImageView>(R.id.item_me_album_img))
        }
    }
}
