/*
 * Launch screen whose presenter decides the route right in onCreate; goGuide and goMain each open
 * their screen and finish this one, so back does not return to it.
 */
package com.norvebex.wwh.activity

import android.os.Bundle
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.StartPresenter

/**
 * 启动页
 * StartPresenter 根据本地登录信息决定进入引导页还是主页
 */
class StartActivity : BaseActivity(), StartPresenter.Listener {

    var presenter: StartPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_start)
        super.onCreate(savedInstanceState)
        presenter = StartPresenter(this)
        presenter?.isLogin()
    }

    override fun goGuide() {
        GuideActivity.open(this)
        finish()
    }

    override fun goMain() {
        MainActivity.open(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter, which holds this activity as its listener.
        presenter?.destroy()
    }
}
