/*
 * Shows a screen where the user picks one of four report reasons, adds an optional remark and
 * submits it through ReportActivityPresenter. The presenter is created and initialised in
 * onCreate; the activity answers it through the Listener callbacks onToast and onProgress, and
 * releases it with destroy in onDestroy. Clicks on the close button, the submit button and the
 * four reason rows all go to widgetClick through the shared mOnDelayClickListener. The chosen
 * reason is kept in one field and only sent when submit is tapped.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.ReleaseDynamicAddImageAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.ReportActivityPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

class ReportActivityActivity : BaseActivity(), ReportActivityPresenter.Listener {
    /**
     * Holds the label of the last reason row tapped; it keeps its initial value until a row is
     * picked and is sent as-is on submit.
     */
    private var reason: String = ""
    var presenter: ReportActivityPresenter? = null
    var adapter: ReleaseDynamicAddImageAdapter? = null

    companion object {
        /**
         * Starts this screen from another activity and puts the id under the "activityId" extra
         * key; nothing in this class reads that extra back.
         */
        fun open(context: Activity, activityId: Int) {
            val intent = Intent()
            intent.putExtra("activityId", activityId)
            intent.setClass(context, ReportActivityActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_report_activity)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // White status bar with light-mode (dark) icons so the icons stay visible on the white
        // background.
        StatusBarLightModeColor.setStatusBarLightMode(this, true, 0xFF000000.toInt())
        // Passes this activity as the presenter's Listener, so init can call back into onToast and
        // onProgress.
        presenter = ReportActivityPresenter(this)
        presenter?.init()
    }

    /**
     * The four reason rows act as a single-choice group: each branch sets reason and redraws all
     * four icons, so exactly one shows open_vip_yes.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.ll_report_layout1 -> run {
                reason = "广告/骗子"
                Glide.with(this).load(R.drawable.open_vip_yes)
                    .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
            }
            R.id.ll_report_layout2 -> run {
                reason = "虚假信息/盗用照片"
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_yes)
                    .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
            }

            // Example: tapping row 3 stores its label in reason, loads open_vip_yes into icon 3
            // and open_vip_no into icons 1, 2 and 4, undoing any earlier pick.
            R.id.ll_report_layout3 -> run {
                reason = "色情低俗"
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_yes)
                    .into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
            }
            R.id.ll_report_layout4 -> run {
                reason = "骚扰/谩骂/不文明聊天"
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout1)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout2)!!)
                Glide.with(this).load(R.drawable.open_vip_no)
                    .into(findViewById<ImageView>(R.id.iv_report_layout3)!!)
                Glide.with(this).load(R.drawable.open_vip_yes)
                    .into(findViewById<ImageView>(R.id.iv_report_layout4)!!)
            }
            R.id.iv_report_finish -> finish()
            // Sends the trimmed remark and the current reason to the presenter; no check is made
            // here that a reason was chosen or the remark is non-empty.
            R.id.tv_report_submission -> {
                val et_report_remark = findViewById<EditText>(R.id.et_report_remark)!!
                val content = et_report_remark.text.toString().trim()
                presenter?.peopleReport(content, reason)
            }
        }
    }

    /**
     * Every clickable view shares mOnDelayClickListener, which routes clicks to widgetClick.
     */
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_report_finish)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_report_submission)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.ll_report_layout1)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.ll_report_layout2)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.ll_report_layout3)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.ll_report_layout4)!!.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    /**
     * Presenter callback that shows the loading indicator when b is true and removes it from
     * layout when false.
     */
    override fun onProgress(b: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.loading)!!
        progressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

    /**
     * Lets the presenter release its work once the screen is gone; the null check skips this if
     * onCreate never created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()
        }
    }
}
