/*
 * Sex selection screen. Tapping one of two options stores 1 or 2 in sex and highlights it; the
 * next button warns while nothing is chosen or else hands the value to SexPresenter. When the
 * presenter reports success through onData, the chosen value goes on to HeadPostActivity and this
 * screen closes.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.SexPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import kotlinx.android.synthetic.main.activity_sex.*

/**
 * 选择性别
 * 1 男 2 女
 */
class SexActivity : BaseActivity(), SexPresenter.Listener {

    companion object {
        fun open(context: Context?) {
            context?.startActivity(Intent(context, SexActivity::class.java))
        }
    }

    var presenter: SexPresenter? = null
    // 0 means no choice yet; widgetClick refuses to post while it stays 0.
    private var sex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sex)
        super.onCreate(savedInstanceState)
        presenter = SexPresenter(this)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
    }

    override fun setListener() {
        tv_sex_man.setOnClickListener(mOnDelayClickListener)
        tv_sex_woman.setOnClickListener(mOnDelayClickListener)
        tv_sex_next.setOnClickListener(mOnDelayClickListener)
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.tv_sex_man -> onSex(1)
            R.id.tv_sex_woman -> onSex(2)
            R.id.tv_sex_next -> {
                if (sex == 0) {
                    showToast("请选择性别")
                } else {
                    presenter?.postSex(sex)
                }
            }
        }
    }

    /**
     * 选中的一项用主色显示
     */
    private fun onSex(sex: Int) {
        this.sex = sex
        // Example: tapping the woman option sets sex to 2, paints that option in the main colour
        // and resets the man option to the plain colour, so only one option ever looks selected.
        val selected = ContextCompat.getColor(this, R.color.zhu_color)
        val normal = Color.parseColor("#FFF2F2F2")
        tv_sex_man.setBackgroundColor(if (sex == 1) selected else normal)
        tv_sex_woman.setBackgroundColor(if (sex == 2) selected else normal)
    }

    override fun onProgress(b: Boolean) {
        loading.visibility = if (b) View.VISIBLE else View.GONE
    }

    override fun onData() {
        // finish removes this screen, so going back from HeadPostActivity does not return here.
        HeadPostActivity.open(this, sex)
        finish()
    }

    override fun onToast(content: String) {
        showToast(content)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }
}
