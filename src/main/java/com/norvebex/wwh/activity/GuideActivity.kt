/*
 * Runs the guide screen shown before login. It shows a continuously scrolling splash list, links
 * to the user agreement and privacy pages, and two entry buttons. On creation and on the register
 * button it tries one-tap phone login through the shared QuickLogin instance, asking for
 * READ_PHONE_STATE first and trying again once it is granted. A token obtained there goes to
 * OneLoginPresenter, which reports back through onToast, onProgress and errCode. The mExit flag
 * ties navigation to the process lifetime: onDestroy ends the process unless the login button
 * cleared the flag, and onResume sets it again.
 */
package com.norvebex.wwh.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.pgyersdk.update.PgyUpdateManager
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.base.BaseApplication
import com.norvebex.wwh.entity.LoginEntity
import com.norvebex.wwh.guidescroll.ScollLinearLayoutManager
import com.norvebex.wwh.guidescroll.SplashAdapter
import com.norvebex.wwh.presenter.OneLoginPresenter
import com.norvebex.wwh.widget.QuickLoginUiConfig
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 引导页
 *
 */
class GuideActivity : BaseActivity() ,OneLoginPresenter.Listener{

    // Starts the guide screen from any context; no extras are passed.
    companion object {
        fun open(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            context.startActivity(intent)
        }
    }

    var presenter: OneLoginPresenter? = null
    var mLoadView: LoadView? = null
    private var login: QuickLogin? = null
    private var mExitTime: Long = 0 //退出时间
    // True when destroying this screen should end the process. Only the login button clears it,
    // and every resume sets it again.
    var mExit = true

    override fun onToast(content: String) {
        showToast(content)
    }

    // While b is true, a LoadView covers the screen and disables the splash list, so scrolling is
    // blocked until the presenter calls again with false.
    override fun onProgress(b: Boolean) {
        if (b) {
            mLoadView = LoadView.obtain(this)
                .show()
                .setViewEnabled(false, R.id.main_recycler_view)
        } else mLoadView?.hide()
    }

    // Shows a frozen-account dialog built from the presenter's data. The close icon dismisses it;
    // the appeal text dismisses it and opens data.appealH5 in WebActivity.
    override fun errCode(data: LoginEntity.DataBean) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_frozen, null)
        //获取自定义布局中的控件
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val tvContent = view.findViewById<TextView>(R.id.tv_content)!!
        val tvBecome = view.findViewById<TextView>(R.id.tv_become)!!

        // "永久冻结" marks a permanent freeze and any other value is read as a duration. For example,
        // freezeLen "3" and freezeUnit "天" give "被暂时冻结3天，" followed by freezeExpired and "可登录".
        if (data.freezeLen == "永久冻结") {
            tvContent.text = "因违规操作，该账号已被永久冻结"
        } else {
            tvContent.text = "被暂时冻结" + data.freezeLen + data.freezeUnit + "，" + data.freezeExpired + "可登录"
        }

        //定义自定义布局显示在对话框中，加入到对话框中
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The custom view is set after show(), because the dialog installs its own content on
            // first show and would replace a view set earlier. Nothing is shown when the dialog
            // has no window.
            dialog.show()
            window.setContentView(view);
        }

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                dialog.dismiss()
            }
        })

        ivClose.setOnClickListener(object : View.OnClickListener {


            override fun onClick(view: View) {
                dialog.dismiss()
            }

        })

        //申诉
        tvBecome.setOnClickListener(object : View.OnClickListener {


            override fun onClick(view: View) {
                dialog.dismiss()
                Log.i("=====", data.appealH5)
                // appealH5 must be non-null here, or the !! throws.
                WebActivity.open(this@GuideActivity, "冻结申诉", data.appealH5!!)

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the layout draw under a fully transparent status bar on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上设置状态栏
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT//全透明状态栏
        }
        setContentView(R.layout.activity_guide)
        super.onCreate(savedInstanceState)
        // The presenter must exist before onPassLogin, since a token from the one-tap flow is
        // handed to it in loginToApp.
        this.presenter = OneLoginPresenter(this)
        pgyCheckUpdate()
        login = BaseApplication.quickLogin
        onPassLogin()
        mRecyclerView.adapter = SplashAdapter(this)
        mRecyclerView.layoutManager = ScollLinearLayoutManager(this)
        // Starts a smooth scroll toward position 1073741823 (Int.MAX_VALUE / 2) so the list keeps
        // moving. Speed and content are up to SplashAdapter and ScollLinearLayoutManager.
        mRecyclerView.smoothScrollToPosition(Int.MAX_VALUE / 2)
        tv_user_explain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebActivity.open(
                    this@GuideActivity,
                    "用户协议",
                    "https://m.appsite.example/statement/proText.html"
                )
            }

        })

        tv_user_privacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebActivity.open(
                    this@GuideActivity,
                    "隐私协议",
                    "https://m.appsite.example/statement/privacy.html"
                )
            }

        })
    }

    // The update check is registered only in debug builds.
    private fun pgyCheckUpdate() {
        if (AppUtils.isAppDebug()) {
            PgyUpdateManager.Builder().register()
        }
    }

    override fun goFinish() {}
    override fun onResume() {
        super.onResume()
        mExit = true
    }

    // Without READ_PHONE_STATE this only requests it with code 1 and returns, and
    // onRequestPermissionsResult calls back here once it is granted. With the permission, the
    // number is prefetched first, then onePass fetches a token, and a failure at either step shows
    // the SDK's message as a toast. login must already be set from BaseApplication, or the !!
    // throws.
    private fun onPassLogin() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.READ_PHONE_STATE),
                1
            )
        } else {
            login!!.setUnifyUiConfig(QuickLoginUiConfig.getDialogUiConfig(this))
            login!!.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
                override fun onGetMobileNumberSuccess(YDToken: String?, mobileNumber: String?) {
                    login!!.onePass(object : QuickLoginTokenListener() {
                        override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                            loginToApp(YDToken, accessCode)
                        }

                        override fun onGetTokenError(YDToken: String, msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
                }

                override fun onGetMobileNumberError(YDToken: String, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
        }
    }

    // Closes the SDK's login UI before the token pair is handed to the presenter; nothing is sent
    // when the presenter is null.
    internal fun loginToApp(ydToken: String, accessCode: String) {
        login!!.quitActivity()
        if (presenter != null) {
            presenter!!.login(ydToken, accessCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only a grant for request code 1 starts the login again; a denial leaves the screen
        // unchanged with no message.
        if (requestCode == 1 && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPassLogin()
        }
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            // Clearing mExit keeps onDestroy from ending the process when this screen is destroyed
            // while the login screen is in use.
            R.id.tv_guide_login -> {
                mExit = false
                LoginActivity.open(this)
            }
            R.id.tv_guide_register -> {
                onPassLogin()
            }
        }
    }

    override fun setListener() {
        tv_guide_login.setOnClickListener(this)
        tv_guide_register.setOnClickListener(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Destroying this screen ends the whole process unless it was left through the login
        // button or is being recreated for a configuration change.
        if (mExit && !isChangingConfigurations) {
            System.exit(0);
        }
    }

    /**
     * 点击连续退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Two back presses within 2000 ms exit. For example, a press at t=0 shows the hint and
        // records the time; a second press at t=1500 closes every activity, and onDestroy, with
        // mExit true, then ends the process. The first press always shows the hint because
        // mExitTime starts at 0. Returning true keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast("再按一次退出程序")
                mExitTime = System.currentTimeMillis()
            } else {
                mExit = true
                AddActivityUtils.closeAll()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
