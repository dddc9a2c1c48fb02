/*
 * Pay-way listener for the chat unlock. WeChat, Alipay and coins all call the activity's
 * payUnlockChat.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.widget.PayCoinDialog

class VipUnlockChatExceedPayListener internal constructor(private val clickListener: VipUnlockChatExceedClickListener) : PayCoinDialog.OnSelectPayWayListener {
    override fun wechat() {
        clickListener.activity.payUnlockChat()
    }

    override fun alipay() {
        clickListener.activity.payUnlockChat()
    }

    override fun gold() {
        clickListener.activity.payUnlockChat()
    }
}
