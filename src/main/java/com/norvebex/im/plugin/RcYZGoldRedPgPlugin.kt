/*
 * Adds a second red-package entry to the chat extension panel, using the same flow as
 * RcRedPackagePlugin with different values. onClick saves the extension, registers for activity
 * results and opens RedPackageActivity with request code 1113. An OK result for that code turns
 * the returned id and remark into an ESendRedPg with type 2. That object is serialised to JSON and
 * sent as an RcRedPackageMessage to the saved extension's target.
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

class RcYZGoldRedPgPlugin : DestructPlugin(), OnActivityResultListener {
    var extension: RongExtension? = null
    override fun obtainTitle(context: Context?): String {
        return "颜值币红包"
    }

    var mContext: Context? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_yanzhi_gold)
    }

    var mFragment: Fragment? = null

    /**
     * A null intent leaves trandId and remark null. The target id and conversation type come from
     * the extension saved in onClick, so onClick must run first.
     */
    private fun send(data: Intent?) {
        val sendRedPg = ESendRedPg()
        sendRedPg.trandId = data?.getStringExtra("id")
        sendRedPg.status = 0
        sendRedPg.remark = data?.getStringExtra("remark")
        // Type 2 sets this package apart from the type 1 sent by RcRedPackagePlugin, though both
        // use the same message class and push text.
        sendRedPg.type = 2
        val text = JSON.toJSONString(sendRedPg)
        LogUtils.d("发送金币红包", text)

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
        // Only an OK result carrying 1113, the code passed in click, sends. Any other result is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 1113) {
            send(data)

        }
        // The listener is removed on every result, so each click listens for one result only.
        ConversationActivity.removeOnActivityResultListener(this)
    }

    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        ConversationActivity.addOnActivityResultListener(this)
        // The fragment must be attached to an activity and the extension must have a target id,
        // because the !! operators throw otherwise. The listener is registered before the activity
        // starts.
        RedPackageActivity.start(currentFragment?.activity!!, extension?.targetId!!, 1, 1113)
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
