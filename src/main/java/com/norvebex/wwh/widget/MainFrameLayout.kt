/*
 * Lets a floating publish ImageView be dragged with the finger once setPublishCanMove(true) is
 * called, then animates it to the nearer side of the screen. onInterceptTouchEvent takes MOVE
 * events that land inside the image while dragging is on, so onTouchEvent receives them and keeps
 * the image centred under the finger. On release a Scroller animation starts, and FixRun, posted
 * on mHandler, moves it forward every 10 ms by copying the Scroller position into the image. A
 * release switches dragging off, so it must be enabled again before each drag.
 */
package com.norvebex.wwh.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Scroller

import com.blankj.utilcode.util.ScreenUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.R

class MainFrameLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, abs: AttributeSet) : super(context, abs) {
        init()
    }

    constructor(context: Context, abs: AttributeSet, i: Int) : super(context, abs, i) {
        init()
    }

    var mScroller: Scroller? = null
    var mVelocityTracker: VelocityTracker? = null

    /**
     * Each access looks the child up by id again, and the !! throws if the layout has no child
     * with that id.
     */
    private val iv_publish: ImageView
        get() = findViewById(R.id.iv_publish)!!

    private val fl_top: FrameLayout
        get() = findViewById(R.id.fl_top)!!

    private val ll_main_bottom: LinearLayout
        get() = findViewById(R.id.ll_main_bottom)!!

    fun init() {
        mScroller = Scroller(context)
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the view, and it runs the
     * 10 ms animation steps.
     */
    val mHandler = Handler()
    private var mDownClickTime: Long = 0
    private var mPublishCanMove = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN ->
                mDownClickTime = System.currentTimeMillis()
            MotionEvent.ACTION_MOVE ->
                if (checkTouchInPublishView(ev) && mPublishCanMove) {
                    // Intercepting sends ACTION_CANCEL to the child that had the gesture and
                    // routes the rest of the gesture to onTouchEvent; DOWN is never intercepted,
                    // so children still receive it.
                    return true
                }
            MotionEvent.ACTION_UP -> {
                if (checkTouchInPublishView(ev) && mPublishCanMove) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setPublishCanMove(isCan: Boolean) {
        mPublishCanMove = isCan
    }

    private var mOnDelayClickListener: OnDelayClickListener? = null

    fun setPublishClickListener(clickListener: OnDelayClickListener) {
        mOnDelayClickListener = clickListener

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mPublishCanMove) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mScroller?.abortAnimation()
                    // Claiming DOWN keeps the gesture coming here, and a snap animation still
                    // running from an earlier release is stopped.
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Subtracting half the size centres the image on the finger: a touch at x=300
                    // with a 100 px wide image puts its left edge at 200.
                    val dx = event.x - iv_publish.width / 2
                    val dy = event.y - iv_publish.height / 2
                    iv_publish.x = dx
                    iv_publish.y = dy
                    mScroller?.abortAnimation()
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    val upX = event.x - iv_publish.width / 2
                    val upY = event.y - iv_publish.height / 2
                    val locationArray = IntArray(2)
                    if (findViewById<FrameLayout>(R.id.fl_top) == null) {
                        // Without the top bar the release goes to the default handling, no snap
                        // starts and dragging stays enabled.
                        return super.onTouchEvent(event)
                    }
                    findViewById<FrameLayout>(R.id.fl_top)!!.getLocationOnScreen(locationArray)
                    // Keep the button below the top bar and above the bottom bar, then snap it to the nearer side
                    var distanceVertical = 0
                    // If the top bar sits at screen y 50 and is 100 tall, an image at y 120 gets a
                    // distance of 30, which moves it down to 150.
                    if (iv_publish.y < locationArray[1] + fl_top.height) {
                        distanceVertical = locationArray[1] + fl_top.height - iv_publish.y.toInt()
                    }
                    // This check runs second, so its upward distance replaces the downward one
                    // when both apply.
                    if (iv_publish.y + iv_publish.height > ll_main_bottom.y) {
                        distanceVertical = -(iv_publish.y.toInt() + iv_publish.height - ll_main_bottom.y.toInt())
                    }

                    // With a 1080 px screen and a 100 px image the split is at 490: upX 700 gives
                    // 280, ending flush right at 980, and upX 300 gives -300, ending at 0.
                    val distanceHorizontal = if (upX > ScreenUtils.getScreenWidth() / 2 - iv_publish.width / 2) {
                        ScreenUtils.getScreenWidth() - upX.toInt() - iv_publish.width
                    } else {
                        -upX.toInt()
                    }

                    // startScroll only records the start point and distances; the image moves only
                    // while FixRun keeps stepping the Scroller.
                    mScroller?.startScroll(upX.toInt(), upY.toInt(), distanceHorizontal, distanceVertical, 1000)
                    mHandler.post(mFixRun)
                    mPublishCanMove = false
                    return true
                }
            }
        }
        // Any event that reaches this point, including CANCEL, switches dragging off.
        mPublishCanMove = false
        return super.onTouchEvent(event)
    }

    /**
     * Runs the current scroll to its end, then starts a second scroll that keeps the image inside
     * the full screen height and moves it to the nearer side, and hands that scroll to FixRun.
     */
    private inner class ScrollPublishPositionRun : Runnable {
        var stopX = 0
        var stopY = 0
        override fun run() {
            if (mScroller!!.computeScrollOffset()) {
                val currX = mScroller?.currX
                val currY = mScroller?.currY
                // The position is read before posting, so the queued update applies the value from
                // this step.
                post {
                    iv_publish.x = currX!!.toFloat()
                    iv_publish.y = currY!!.toFloat()
                }
                mHandler.postDelayed(this, 10)

            } else {
                val upCurX = mScroller!!.currX
                val upCurY = mScroller!!.currY
                var distanceVertical = 0
                if (iv_publish.y < 0) {
                    distanceVertical = -iv_publish.y.toInt()
                }
                if (iv_publish.y + iv_publish.height > ScreenUtils.getScreenHeight()) {
                    distanceVertical = -(iv_publish.y.toInt() + iv_publish.height - ScreenUtils.getScreenHeight())
                }
                val distanceHorizontal = if (upCurX > ScreenUtils.getScreenWidth() / 2 - iv_publish.width / 2) {
                    ScreenUtils.getScreenWidth() - mScroller!!.currX - iv_publish.width
                } else {
                    -upCurX
                }
                mScroller?.startScroll(upCurX, upCurY, distanceHorizontal, distanceVertical, 1000)
                mHandler.post(mFixRun)
            }
        }
    }

    private val mScrollPublishPositionRun = ScrollPublishPositionRun()
    private var mFixRun: FixRun = FixRun()

    private inner class FixRun : Runnable {
        override fun run() {
            // Repeats every 10 ms while the Scroller is still running and stops once it ends or a
            // new touch aborts it.
            if (mScroller!!.computeScrollOffset()) {
                val currX = mScroller?.currX
                val currY = mScroller?.currY
                post {
                    iv_publish.x = currX!!.toFloat()
                    iv_publish.y = currY!!.toFloat()
                }
                mHandler.postDelayed(this, 10)
            }
        }
    }

    fun checkTouchInPublishView(ev: MotionEvent): Boolean {
        // The bounds are strict, so a touch exactly on the edge counts as outside, and the image
        // counts only when it is VISIBLE.
        if (ev.x > iv_publish.x && ev.x < iv_publish.x + iv_publish.width
                && ev.y > iv_publish.y && ev.y < iv_publish.y + iv_publish.height
                && iv_publish.visibility == View.VISIBLE) {
            return true
        } else {
            return false
        }
    }
}
