/*
 * Pay-way listener for the contact unlock. Whichever way is picked, WeChat, Alipay or coins, it
 * calls the activity's payUnlockContact, so the chosen method does not change the request.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.widget.PayCoinDialog

class VipExpireUnlockAlbumContactPayListener internal constructor(private val clickListener: VipExpireUnlockAlbumClickListener) : PayCoinDialog.OnSelectPayWayListener {
    override fun wechat() {
        clickListener.activity.payUnlockContact()
    }

    override fun alipay() {
        clickListener.activity.payUnlockContact()
    }

    override fun gold() {
        clickListener.activity.payUnlockContact()
    }
}
