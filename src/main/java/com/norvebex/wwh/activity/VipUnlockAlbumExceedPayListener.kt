/*
 * Pay-way listener for the album unlock. WeChat, Alipay and coins all call payUnlockAlbum on the
 * activity.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.widget.PayCoinDialog

class VipUnlockAlbumExceedPayListener internal constructor(private val clickListener: VipUnlockAlbumExceedClickListener) : PayCoinDialog.OnSelectPayWayListener {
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
