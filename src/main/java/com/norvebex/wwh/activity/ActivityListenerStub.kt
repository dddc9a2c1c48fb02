/*
 * Gives an open, do-nothing implementation of ActivityListener so a subclass can override only the
 * callbacks it needs; each override here has an empty body, so events a subclass leaves alone are
 * ignored.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.listener.ActivityListener

open class ActivityListenerStub : ActivityListener {
    override fun ActivityCommentSwitch(
        isComment: Int,
        activityId: Int) {

    }

    override fun ActivityDelete(
        isDelete: Int,
        activityId: Int) {

    }

    override fun ActivityEnd(
        isEnd: Int,
        activityId: Int) {

    }

    override fun ActivityLike(
        liked: Boolean,
        likeCount: Int,
        activityId: Int) {

    }

    override fun ActivityRelease(isRelease: Int) {

    }

    override fun ActivitySign(
        signed: Boolean,
        activityId: Int) {
    }
}
