/*
 * Base for presenters bound to an activity or a fragment; it tracks Retrofit calls so that a
 * subclass's destroy can cancel them together.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import retrofit2.Call

abstract class BasePresenter {
    protected var activity: AppCompatActivity? = null
    protected var fragment: Fragment? = null

    /**
     * JvmName avoids a JVM signature clash with the activity property's getter; the function falls
     * back to the fragment's host activity.
     */
    @JvmName("activityOf")
    protected fun getActivity() = activity ?: fragment?.activity as AppCompatActivity?
    private val calls: ArrayList<Call<*>>

    constructor(activity: AppCompatActivity) {
        this.activity = activity
        calls = ArrayList()
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
        calls = ArrayList()
    }

    protected fun addCall(call: Call<*>) {
        calls.add(call)
    }

    /**
     * Cancels each tracked call that is not already cancelled, then forgets them all.
     */
    protected fun finishCalls() {
        if (!calls.isEmpty()) {
            for (call in calls) {
                if (!call.isCanceled) {
                    call.cancel()
                }
            }
            calls.clear()
        }
    }

    abstract fun init()

    abstract fun destroy()
}
