/*
 * Presenter for the home fragment. init immediately asks the fragment, which must implement
 * Listener, to load its data, and destroy clears the listener before finishing the tracked calls.
 */
package com.norvebex.wwh.presenter

import androidx.fragment.app.Fragment
import com.norvebex.wwh.entity.FirEntity

/**
 * 首页P
 *
 */
class HomePresenter : BasePresenter {
    private var listener: Listener?

    constructor(fragment: Fragment) : super(fragment) {
        listener = fragment as Listener
    }

    override fun init() {
        if (listener != null) listener!!.onData()
    }

    override fun destroy() {
        listener = null
        finishCalls()
    }

    interface Listener {
        fun onToast(msg: String)
        fun onData()
        fun showUpdateDialog(entity: FirEntity)
    }
}
