/*
 * Keeps one shared list of activities and finishes every activity in it except those whose class
 * name matches one of the given names.
 */
package com.norvebex.base.utils

import android.app.Activity

import java.util.ArrayList

object AddActivityUtils {
    var activity = ArrayList<Activity>()

    @JvmName("activityList")
    fun getActivity() = activity

    fun closeAll(vararg ignoreActivityNames: String) {
        activity.forEach {
            var isNotIgnoreActivity = true
            // A name matches after ".Companion" and "$Companion" are removed, so a companion
            // object's class name also spares its enclosing activity.
            ignoreActivityNames.forEach { name ->
                if (it.javaClass.name ==
                    name.replace(".Companion", "")
                        .replace("$" + "Companion", "")) {
                    isNotIgnoreActivity = false
                    return@forEach
                }
            }
            if (isNotIgnoreActivity) {
                it.finish()
            }
        }
    }

}
