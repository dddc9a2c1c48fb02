/*
 * Handles the action button of a prompt. It always hides the DialogUtil prompt first, then
 * branches on type: the album and contact unlock paths open a coin payment dialog whose listener
 * calls back into the activity.
 */
package com.norvebex.wwh.activity

import android.view.View
import com.norvebex.base.utils.DialogUtil
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.widget.PayCoinDialog

internal class VipExpireUnlockAlbumClickListener(val activity: UserDetailsActivity, private val dialogUtil: DialogUtil, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogUtil.hide(0)
        if (type == 1) {
            // Price is openMoney times 20, so openMoney 3 shows "60颜值币"; if any link in the chain
            // is null it falls back to 100.
            PayCoinDialog.obtain(activity, "${activity.userDetailsData?.target?.openMoney?.times(20) ?: 100}颜值币")
                    .show().setOnSelectPayWayListener(VipExpireUnlockAlbumPayListener(this))
        } else if (type == 3) {
            // Contact unlock uses a fixed 100-coin price, with no lookup on the user data.
            PayCoinDialog.obtain(activity, "100颜值币").show().setOnSelectPayWayListener(VipExpireUnlockAlbumContactPayListener(this))
        } else if (type == 2) {
            // Type 2 opens the invite page with the current Token.getToken() as the session. Any other
            // type only hides the prompt.
            WebActivity.open(activity, "邀请好友得会员", "https://m.help.app.example/share/index?x-sessionId=${Token.getToken()}")
        }
    }
}
