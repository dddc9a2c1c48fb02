/*
 * Keeps one shared, process-wide list of ActivityListener objects and broadcasts an activity's
 * full state to each of them. Listeners join with add and leave with remove, and a caller invokes
 * notifyData after a change.
 */
package com.norvebex.wwh.listener

class RequireActivity {
    companion object{
        var arrayList: ArrayList<ActivityListener>? = ArrayList()
        fun add(deleteAndAddListener: ActivityListener){
            arrayList?.add(deleteAndAddListener)
        }

        fun remove(deleteAndAddListener: ActivityListener){
            arrayList?.remove(deleteAndAddListener)
        }

        /**
         * Each listener receives all six callbacks in a fixed order, delete through release, even
         * when only one value changed; ActivityRelease is given no activity id.
         */
        fun notifyData(isDelete:Int,
                       activityId: Int,
                       liked:Boolean,
                       likeCount:Int,
                       isComment:Int,
                       signed:Boolean,
                       isEnd:Int,
                       isRelease:Int){
            arrayList!!.forEach {
                it.ActivityDelete(isDelete,activityId)
                it.ActivityLike(liked,likeCount,activityId)
                it.ActivityCommentSwitch(isComment,activityId)
                it.ActivitySign(signed,activityId)
                it.ActivityEnd(isEnd,activityId)
                it.ActivityRelease(isRelease)
            }

        }
    }
}
