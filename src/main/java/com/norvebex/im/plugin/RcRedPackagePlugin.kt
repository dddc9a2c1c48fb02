/*
 * Adds a red-package entry to the chat extension panel. onClick saves the extension, registers
 * this plugin as an activity-result listener on ConversationActivity and opens RedPackageActivity
 * with request code 1112. When an OK result returns, send wraps the returned id and remark in an
 * ESendRedPg with type 1, serialises it to JSON and sends it as an RcRedPackageMessage to the
 * extension's target. The saved extension links the click to the later send, so onClick must run
 * before the result arrives.
 */
package com.norvebex.im.plugin

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.wwh.im.activity.RedPackageActivity
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.wwh.R
import com.norvebex.wwh.im.entity.ESendRedPg
import com.norvebex.wwh.im.message.RcRedPackageMessage

import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.DestructPlugin
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class RcRedPackagePlugin : DestructPlugin(), OnActivityResultListener {
    private var extension: RongExtension? = null
    private var mFragment: Fragment? = null
    override fun obtainTitle(context: Context?): String {
        return "红包"
    }

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_red_package)
    }

    /**
     * A null intent leaves trandId and remark null rather than failing. The target id and
     * conversation type come from the extension saved in onClick.
     */
    private fun send(data: Intent?) {
        val sendRedPg = ESendRedPg()
        sendRedPg.trandId = data?.getStringExtra("id")
        sendRedPg.status = 0
        sendRedPg.remark = data?.getStringExtra("remark")
        // Type 1 separates this package from the one RcYZGoldRedPgPlugin sends, which uses type 2
        // with the same message class.
        sendRedPg.type = 1
        val text = JSON.toJSONString(sendRedPg)
        LogUtils.d("发送现金红包", text)

        val msgContent = RcRedPackageMessage.obtain(text)
        val message = Message.obtain(
            extension?.targetId,
            extension?.conversationType,
            msgContent
        )

        RongIM.getInstance().sendMessage(message, "[红包]", "[红包]", CallBack())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying 1112, the code passed in click, triggers a send. A cancelled
        // or foreign result sends nothing.
        if (resultCode == RESULT_OK && requestCode == 1112) {
            send(data)
        }
        // The listener is removed on every result, whatever its code, so each click listens for
        // one round trip only.
        ConversationActivity.removeOnActivityResultListener(this)
    }

    /**
     * The fragment must be attached to an activity and the extension must have a target id,
     * because the !! operators throw otherwise. The listener is registered before the activity
     * starts so its result is heard.
     */
    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        ConversationActivity.addOnActivityResultListener(this)
        RedPackageActivity.start(currentFragment?.activity!!, extension?.targetId!!, 0, 1112)
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        mFragment = currentFragment
        this.extension = extension
        click(currentFragment, extension)
    }

    companion object {
        class CallBack : IRongCallback.ISendMessageCallback {
            override fun onAttached(p0: Message?) {

            }

            override fun onSuccess(p0: Message?) {

            }

            override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {

            }
        }
    }

}
