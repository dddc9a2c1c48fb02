/*
 * Sends one private RongIM text message to each selected user in list, then closes the dialog.
 * Each message text is picked at random from data.greetWords. A fixed default is used when that
 * list is null or empty. Send results are discarded by empty callbacks.
 */
package com.norvebex.wwh.activity

import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.norvebex.wwh.entity.HelloEntity

import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

class MainActivityHelloSendClickListener(private val list: ArrayList<HelloEntity.DataBean.GreetUsersBean>, private val data: HelloEntity.DataBean?, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        for (bean in list) {
            if (bean!!.select) {
                var msg = "嗨，你好"
                // data must be non-null once any user is selected, otherwise data!! throws before
                // any further message is sent.
                val helloList = data!!.greetWords
                if (helloList != null && helloList.isNotEmpty()) {
                    // Random index in 0 until size: with size 3 and Math.random() 0.7, 2.1
                    // truncates to 2.
                    val i = (Math.random() * helloList.size).toInt()
                    msg = helloList[i]
                }
                if (!TextUtils.isEmpty(msg)) {
                    val content = TextMessage.obtain(msg)
                    val message = Message.obtain(bean.ryUserId, Conversation.ConversationType.PRIVATE, content)
                    RongIM.getInstance().sendMessage(message, "", "", object : IRongCallback.ISendMessageCallback {
                        override fun onAttached(message: Message?) {}
                        override fun onSuccess(message: Message?) {}
                        override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {}
                    })
                }
            }
        }
        // Dismissed after the loop, whether or not any user was selected.
        dialog.dismiss()
    }
}
