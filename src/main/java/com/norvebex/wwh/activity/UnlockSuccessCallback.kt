/*
 * Takes the refetched user details, passes them to the UserDetailsActivity behind the helper's
 * context, then shows the chat-account dialog with them.
 */
package com.norvebex.wwh.activity

import com.norvebex.base.http.NetBack
import com.norvebex.wwh.entity.UserDetailsEntity

class UnlockSuccessCallback(val unlock: UnlockCallback) : NetBack<UserDetailsEntity>() {
    override fun onSuccess(
        data: UserDetailsEntity?,
        json: String?) {
        (unlock.helper.context as UserDetailsActivity).onData(data?.data, data?.data?.target?.userId.toString())
        // Runs after onData, so the activity holds the new details first.
        unlock.helper.showChatAccountDialog(data?.data!!)
    }
}
