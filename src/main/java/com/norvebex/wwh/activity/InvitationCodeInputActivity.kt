/*
 * Shows the invitation-code entry screen: seven benefit lines get a colored leading asterisk, and
 * three delayed-click buttons either verify the typed code or open the VIP or code-application
 * screens. From creation until destroy the activity listens to the shared IM client. Every
 * received message, like every resume, asks the server again for an issued invite code and fills
 * the input when one comes back. Verifying calls the check endpoint with a loading view; on
 * success it opens the main screen and then calls AddActivityUtils.closeAll.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.im.IM

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class InvitationCodeInputActivity : BaseActivity(), RongIMClient.OnReceiveMessageListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Writes -1 under the "status" key every time this screen is created, before any view
        // setup.
        SP.get().put("status", -1);
        mBaseView?.setActionTitle("欢迎")

        // Each of the seven lines below goes through createTxt with "*", so only the leading
        // asterisk is drawn in #FF856E and the rest keeps the TextView's own color.
        findViewById<TextView>(R.id.tv_txt_1)!!.text =
            createTxt(
                "* 没有邀请码？你可通过以下方式获取",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_2)!!.text =
            createTxt(
                "* 无限次数查看心仪的ta，天天看个够",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_3)!!.text =
            createTxt(
                "* 每天免费解锁ta或付费相册，更多缘分，更多选择",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_4)!!.text =
            createTxt(
                "* 免费发布精彩节目/动态，免费报名ta的节目",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_5)!!.text =
            createTxt(
                "* 提供安全、高效、专业的服务，让您全程无忧",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_6)!!.text =
            createTxt(
                "* 游客模式登录",
                "*",
                Color.parseColor("#FF856E")
            )

        findViewById<TextView>(R.id.tv_txt_7)!!.text =
            createTxt(
                "* 需要填写资料，审核通过后发放邀请码",
                "*",
                Color.parseColor("#FF856E")
            )
        // The entry button runs the local validate-and-verify flow, while the other two buttons
        // only open other screens.
        findViewById<TextView>(R.id.tv_in)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                onIn()
            }
        })

        findViewById<TextView>(R.id.tv_open)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                OpenVipActivity.open(this@InvitationCodeInputActivity)
            }
        })

        findViewById<TextView>(R.id.tv_apply)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                ApplyCodeActivity.open(this@InvitationCodeInputActivity)
            }
        })

        // The listener added here is removed again in onDestroy, so the IM singleton holds this
        // activity only while it exists.
        IM.INSTANCE.addOnReceiveMessageListener(this)
        IM.INSTANCE.connect()
    }

    override fun onResume() {
        super.onResume()
        // The query runs again on every resume, so a code granted while the user was on the apply
        // screen is picked up on return.
        getCode()
    }

    /**
     * Reads the code from data.inviteCode without a loading view. A null or empty value leaves the
     * input untouched, so repeated calls only ever overwrite the field with a real code.
     */
    private fun getCode() {
        ApiRequest.obtain(this)
            .getInviteCode()
            .execute(object : NetBack<Any>() {
                override fun onSuccess(data: Any, json: String) {
                    val string = Json.parse(json).getJSONObject("data").getString("inviteCode")
                    if (!TextUtils.isEmpty(string)) {
                        ToastUtils.showShort("邀请码申请成功，已为您自动填充")
                        findViewById<EditText>(R.id.et_input)!!.setText(string)
                    }
                }
            })
    }

    override fun createView(): Int {
        return R.layout.activity_invitation_code_input
    }

    override fun onDestroy() {
        super.onDestroy()

        IM.INSTANCE.removeOnReceiveMessageListener(this)
    }

    fun onIn() {
        KeyboardUtils.hideSoftInput(this)
        val et_input = findViewById<EditText>(R.id.et_input)!!
        // An empty field stops here with a prompt and sends no request; whitespace-only input is
        // not empty and is sent as it is.
        if (TextUtils.isEmpty(et_input.text.toString())) {
            ToastUtils.showShort("请输入邀请码")
            return
        }

        // The input is read again rather than reused from above, and the loading view is tied to
        // this activity while the check runs.
        ApiRequest.obtain(this)
            .putCheckInviteCode(findViewById<EditText>(R.id.et_input)!!.text.toString())
            .execute(object : NetBack<Any>(
                NetBack.Config.create()
                    .setShowLoadView(true)
                    .setActivity(this@InvitationCodeInputActivity)
            ) {
                override fun onSuccess(data: Any, json: String) {
                    super.onSuccess(data, json)
                    ToastUtils.showShort("验证成功")
                    //跳转主界面
                    MainActivity.open(this@InvitationCodeInputActivity)
                    // Runs after MainActivity.open, so the new screen has already been started
                    // when closeAll is called with the name derived from MainActivity.
                    AddActivityUtils.closeAll(MainActivity.javaClass.name)
                }
            });
    }

    /**
     * Colors only the first occurrence of convertTxt. For example, "* 游客模式登录" with "*" gives
     * indexOf 0, so the span covers 0..1. If convertTxt is absent, indexOf returns -1 and setSpan
     * throws on the negative range. SPAN_INCLUSIVE_EXCLUSIVE extends the color to text inserted at
     * the span's start but not at its end.
     */
    private fun createTxt(txt: String, convertTxt: String, convertColor: Int): SpannableString {
        val spanString = SpannableString(txt)
        spanString.setSpan(
            ForegroundColorSpan(convertColor),
            txt.indexOf(convertTxt),
            txt.indexOf(convertTxt) + convertTxt.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spanString
    }

    /**
     * Any incoming IM message, whatever its content, triggers another invite-code query, run on
     * the UI thread; the method always returns false.
     */
    override fun onReceived(message: Message?, left: Int): Boolean {
        runOnUiThread({
            getCode()
        })
        return false
    }

    companion object {
        /**
         * Starts this screen with a plain intent carrying no extras or flags.
         */
        fun open(context: Context) {
            val intent = Intent(context, InvitationCodeInputActivity::class.java)
            context.startActivity(intent)
        }
    }
}
