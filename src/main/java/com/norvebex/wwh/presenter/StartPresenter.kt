/*
 * Decides, after a 1500 ms delay, whether to open the main screen or the guide. With a non-empty
 * token and a stored status other than -1, it opens MainActivity and calls
 * AddActivityUtils.closeAll; with no token, or with status -1, it calls goGuide.
 */
package com.norvebex.wwh.presenter

import android.os.Handler
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.utils.Token

class StartPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null
    init {
        listener  =activity as Listener
    }
    fun isLogin() {
        Handler().postDelayed(Runnable {
            if (listener != null) {
                if (!TextUtils.isEmpty(Token.getToken())) {
                    if (-1==SP.get().getInt("status")){
                        listener?.goGuide()
                    }else{
                        MainActivity.open(activity)
                        AddActivityUtils.closeAll(*arrayOf(MainActivity.javaClass.name))
                    }

                } else {
                    listener?.goGuide()
                }
            }
        }, 1500)
    }

    override fun init() {

    }

    override fun destroy() {
        // Nulling listener makes the delayed runnable do nothing if it fires after destroy.
        listener = null
    }

    interface  Listener{
        fun goGuide()
        fun goMain()
    }
}
