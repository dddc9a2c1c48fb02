/*
 * Shows nine notification on/off settings as switches and keeps each in an Int field, where 1
 * means on and 0 means off. onCreate builds a NewMsgPresenter and calls init(). The presenter
 * answers through the Listener callbacks: onData and upData copy the nine values into the fields,
 * set the switches and save them to SP under NS_ keys, while onProgress and onToast drive the
 * spinner and messages. A switch click recomputes only its own field and then sends all nine
 * through putNotify. onDestroy releases the presenter.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.NewMsgEntity
import com.norvebex.wwh.presenter.NewMsgPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

class NewMsgActivity : BaseActivity(), NewMsgPresenter.Listener {

    companion object {
        /**
         * Starts this screen with no extras, since the presenter loads the settings itself.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, NewMsgActivity::class.java))
        }
    }

    /**
     * These mirror the switches and are what putNotify sends. onData and upData turn a switch on
     * only for exactly 1, so any other stored value shows as off.
     */
    private var privateChatNotify = 0
    private var radioEnrollNotify = 0
    private var giveLikeNotify = 0
    private var commentNotify = 0
    private var newRedioNotify = 0
    private var viewRequestNotify = 0
    private var inviteCodeNotify = 0
    private var soundNotify = 0
    private var shockNotify = 0

    /**
     * Set in onCreate. The safe calls below do nothing while it is null.
     */
    private var presenter: NewMsgPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_new_msg)
        super.onCreate(savedInstanceState)

        // A white status bar with dark icons, so the icons stay readable.
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this as Activity, true, Color.BLACK)
        presenter = NewMsgPresenter(this as AppCompatActivity)
        presenter?.init()
    }

    /**
     * Clicks arrive here by view id. The back icon finishes and returns early, so it never reaches
     * putNotify. Any switch updates one field and then falls through to the shared putNotify call.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_new_msg_finish -> {
                finish()
                return
            }
            R.id.switch_new_msg1 -> {
                // By the time the click listener runs, the Switch has already toggled itself, so
                // isChecked is the new state. For example, turning switch 1 on makes
                // privateChatNotify 1.
                privateChatNotify = if (findViewById<Switch>(R.id.switch_new_msg1)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg2 -> {
                radioEnrollNotify = if (findViewById<Switch>(R.id.switch_new_msg2)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg3 -> {
                giveLikeNotify = if (findViewById<Switch>(R.id.switch_new_msg3)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg4 -> {
                commentNotify = if (findViewById<Switch>(R.id.switch_new_msg4)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg5 -> {
                newRedioNotify = if (findViewById<Switch>(R.id.switch_new_msg5)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg6 -> {
                viewRequestNotify = if (findViewById<Switch>(R.id.switch_new_msg6)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg7 -> {
                inviteCodeNotify = if (findViewById<Switch>(R.id.switch_new_msg7)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg8 -> {
                soundNotify = if (findViewById<Switch>(R.id.switch_new_msg8)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
            R.id.switch_new_msg9 -> {
                shockNotify = if (findViewById<Switch>(R.id.switch_new_msg9)!!.isChecked) {
                    1
                } else {
                    0
                }
            }
        }
        // All nine values go out on every switch click, not just the changed one. For example,
        // after switch 3 is turned on, the call carries giveLikeNotify = 1 along with the other
        // eight current values.
        presenter?.putNotify(privateChatNotify, radioEnrollNotify, giveLikeNotify, commentNotify, newRedioNotify, viewRequestNotify, inviteCodeNotify, soundNotify, shockNotify)
    }

    /**
     * The presenter is released after the base class has torn down its own state.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    /**
     * The back icon and the nine switches share mOnDelayClickListener. widgetClick branches on
     * these same ids.
     */
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_new_msg_finish)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg1)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg2)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg3)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg4)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg5)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg6)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg7)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg8)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<Switch>(R.id.switch_new_msg9)!!.setOnClickListener(mOnDelayClickListener)
    }

    /**
     * Shows messages that the presenter reports.
     */
    override fun onToast(content: String) {
        showToast(content)
    }

    /**
     * true shows the loading spinner and false removes it with GONE, so it takes no layout space.
     */
    override fun onProgress(b: Boolean) {
        findViewById<ProgressBar>(R.id.loading)!!.visibility = if (b){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    /**
     * Loads the fetched settings into the fields, the switches and SP. Setting isChecked in code
     * does not fire the click listeners, so this does not trigger another putNotify. For example,
     * commentNotify = 1 turns switch 4 on and stores 1 under NS_COMMENT.
     */
    override fun onData(entity: NewMsgEntity.DataBean) {
        privateChatNotify = entity.privateChatNotify
        radioEnrollNotify = entity.radioEnrollNotify
        giveLikeNotify = entity.giveLikeNotify
        commentNotify = entity.commentNotify
        newRedioNotify = entity.newRedioNotify
        viewRequestNotify = entity.viewRequestNotify
        inviteCodeNotify = entity.inviteCodeNotify
        soundNotify = entity.soundNotify
        shockNotify = entity.shockNotify
        findViewById<Switch>(R.id.switch_new_msg1)!!.isChecked = privateChatNotify == 1
        findViewById<Switch>(R.id.switch_new_msg2)!!.isChecked = radioEnrollNotify == 1
        findViewById<Switch>(R.id.switch_new_msg3)!!.isChecked = giveLikeNotify == 1
        findViewById<Switch>(R.id.switch_new_msg4)!!.isChecked = commentNotify == 1
        findViewById<Switch>(R.id.switch_new_msg5)!!.isChecked = newRedioNotify == 1
        findViewById<Switch>(R.id.switch_new_msg6)!!.isChecked = viewRequestNotify == 1
        findViewById<Switch>(R.id.switch_new_msg7)!!.isChecked = inviteCodeNotify == 1
        findViewById<Switch>(R.id.switch_new_msg8)!!.isChecked = soundNotify == 1
        findViewById<Switch>(R.id.switch_new_msg9)!!.isChecked = shockNotify == 1
        // The values are saved to SP so that they can be read outside this screen.
        SP.get().put("NS_PRIVATE_CHAT", privateChatNotify)
        SP.get().put("NS_RADIO_ENROLL", radioEnrollNotify)
        SP.get().put("NS_GIVE_LIKE", giveLikeNotify)
        SP.get().put("NS_COMMENT", commentNotify)
        SP.get().put("NS_NEW_REDIO", newRedioNotify)
        SP.get().put("NS_VIEW_REQUEST", viewRequestNotify)
        SP.get().put("NS_INVITE_CODE", inviteCodeNotify)
        SP.get().put("NS_SOUND", soundNotify)
        SP.get().put("NS_SHOCK", shockNotify)
    }

    /**
     * Applies values the presenter passes in, in the same order as putNotify, and repeats what
     * onData does. The parameters shadow the fields, so "this." is needed when assigning. The
     * later reads of the bare names use the parameters, which hold the same values at that point.
     */
    override fun upData(
        privateChatNotify: Int,
        radioEnrollNotify: Int,
        giveLikeNotify: Int,
        commentNotify: Int,
        newRedioNotify: Int,
        viewRequestNotify: Int,
        inviteCodeNotify: Int,
        soundNotify: Int,
        shockNotify: Int
    ) {
        this.privateChatNotify = privateChatNotify
        this.radioEnrollNotify = radioEnrollNotify
        this.giveLikeNotify = giveLikeNotify
        this.commentNotify = commentNotify
        this.newRedioNotify = newRedioNotify
        this.viewRequestNotify = viewRequestNotify
        this.inviteCodeNotify = inviteCodeNotify
        this.soundNotify = soundNotify
        this.shockNotify = shockNotify
        // The switches are set from the incoming values. This can revert a switch the user just
        // flipped if the presenter hands back different values.
        findViewById<Switch>(R.id.switch_new_msg1)!!.isChecked = privateChatNotify == 1
        findViewById<Switch>(R.id.switch_new_msg2)!!.isChecked = radioEnrollNotify == 1
        findViewById<Switch>(R.id.switch_new_msg3)!!.isChecked = giveLikeNotify == 1
        findViewById<Switch>(R.id.switch_new_msg4)!!.isChecked = commentNotify == 1
        findViewById<Switch>(R.id.switch_new_msg5)!!.isChecked = newRedioNotify == 1
        findViewById<Switch>(R.id.switch_new_msg6)!!.isChecked = viewRequestNotify == 1
        findViewById<Switch>(R.id.switch_new_msg7)!!.isChecked = inviteCodeNotify == 1
        findViewById<Switch>(R.id.switch_new_msg8)!!.isChecked = soundNotify == 1
        findViewById<Switch>(R.id.switch_new_msg9)!!.isChecked = shockNotify == 1
        // These keys match the ones onData writes, so the last callback to run decides what is
        // stored.
        SP.get().put("NS_PRIVATE_CHAT", privateChatNotify)
        SP.get().put("NS_RADIO_ENROLL", radioEnrollNotify)
        SP.get().put("NS_GIVE_LIKE", giveLikeNotify)
        SP.get().put("NS_COMMENT", commentNotify)
        SP.get().put("NS_NEW_REDIO", newRedioNotify)
        SP.get().put("NS_VIEW_REQUEST", viewRequestNotify)
        SP.get().put("NS_INVITE_CODE", inviteCodeNotify)
        SP.get().put("NS_SOUND", soundNotify)
        SP.get().put("NS_SHOCK", shockNotify)
    }
}
