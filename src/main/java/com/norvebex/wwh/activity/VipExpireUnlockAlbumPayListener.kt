/*
 * Pay-way listener for the album unlock started from the expiry prompt. Every pay choice calls the
 * same payUnlockAlbum on the activity.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.widget.PayCoinDialog

class VipExpireUnlockAlbumPayListener internal constructor(private val clickListener: VipExpireUnlockAlbumClickListener) : PayCoinDialog.OnSelectPayWayListener {
    override fun wechat() {
        clickListener.activity.payUnlockAlbum()
    }

    override fun alipay() {
        clickListener.activity.payUnlockAlbum()
    }

    override fun gold() {
        clickListener.activity.payUnlockAlbum()
    }
}
