/*
 * A vertical wheel picker for a list of strings. Rows of itemHeight are drawn shifted by scrollY,
 * and the row crossing the band between two horizontal lines counts as selected. Dragging moves
 * scrollY, clamped so the first and last rows cannot pass the band. On release, a Scroller fling
 * is polled every 10 ms by scrollRun. When it ends, fixItemPosition snaps to the nearest row
 * boundary through scrollFixCenterItem, which reports getSelectPosition to the listener. curY
 * holds the committed offset a drag starts from, and scrollY the offset currently drawn.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

/**
 * 功能：地区筛选
 */

public class HomeFilterAreaSelect extends View {
    private SelectListener mSelectListener;
    private ArrayList<String> datas = new ArrayList<>();
    int downY, curY, scrollY;
    boolean isDown = false;
    VelocityTracker velocityTracker;

    /**
     * Bound to the constructing thread's looper, so both runnables run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable scrollRun = new Runnable() {
        @Override
        public void run() {
            // A new touch stops the fling loop, and the loop is not rescheduled.
            if (isDown) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                curY = scrollY = scroller.getCurrY();
                // Upper bound: a larger offset would push the first row below the band. For
                // example, height 400 and itemHeight 100 give a limit of 150.
                if (scrollY > (getHeight() - itemHeight) / 2) {
                    curY = (getHeight() - itemHeight) / 2;
                    scrollY = (getHeight() - itemHeight) / 2;
                    mSelectedItemPaint.setColor(txtSelectColor);
                    postInvalidate();
                    if (mSelectListener != null) {
                        mSelectListener.onSelect(getSelectPosition());
                    }
                    return;
                }
                // Lower bound that keeps the last row from rising past the band. Ten rows of 100
                // with height 400 give totalTextHeight 1000 and a limit of -750.
                if (-scrollY >= (totalTextHeight - (getHeight() + itemHeight) / 2)) {
                    curY = -totalTextHeight + (getHeight() + itemHeight) / 2;
                    scrollY = -totalTextHeight + (getHeight() + itemHeight) / 2;
                    mSelectedItemPaint.setColor(txtSelectColor);
                    postInvalidate();
                    if (mSelectListener != null) {
                        mSelectListener.onSelect(getSelectPosition());
                    }
                    return;
                }
                // Still inside the bounds, so the loop redraws and polls again in 10 ms until the
                // fling finishes.
                postInvalidate();
                handler.postDelayed(this, 10);
            } else {
                // The fling ended without hitting a bound, so the picker snaps to the nearest row.
                fixItemPosition();
            }
        }
    };

    public HomeFilterAreaSelect(Context context) {
        this(context, null);
    }

    public HomeFilterAreaSelect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFilterAreaSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // The scroller is created here, so it exists before upData or onDraw can use it.
        scroller = new Scroller(context);
    }

    Scroller scroller;

    int txtColor = Color.parseColor("#B4B1B4");
    int txtSelectColor = Color.parseColor("#3D3B3B");

    int lineTopX = 0;
    int lineBottomX = 0;
    int totalTextHeight = 0;

    int itemHeight = SizeUtils.dp2px(50);

    int txtSize = SizeUtils.dp2px(18);

    Paint mSelectedItemPaint = new Paint();
    Paint mTextPaint = new Paint();
    int lineOffset = SizeUtils.dp2px(2);
    private int txtCenter;

    private void init() {
        mSelectedItemPaint.setTextSize(txtSize);
        mSelectedItemPaint.setAntiAlias(true);
        mSelectedItemPaint.setColor(txtSelectColor);
        mTextPaint.setTextSize(txtSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(txtColor);
    }


    /**
     * Aborts any animation, resets both offsets and clears isInit so the next onDraw replays the
     * intro scroll. totalTextHeight ends up as size times itemHeight, and the passed list is kept,
     * not copied.
     */
    public void upData(ArrayList<String> datas) {
        scroller.abortAnimation();
        this.datas = datas;
        scrollY = curY = 0;
        isInit = false;
        totalTextHeight = 0;
        for (int i = 0; i < datas.size(); i++) {
            totalTextHeight = totalTextHeight + itemHeight;
        }
        invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                downY = (int) event.getY();
                // Clearing the tracker makes the fling reflect only this gesture.
                velocityTracker.clear();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's travel since touch-down is added to curY, the offset the drag
                // started from.
                int move = (int) event.getY() - downY;
                scrollY = curY + move;
                // While dragging, the selected row is drawn in the normal colour. The selected
                // colour is restored when a bound is hit or once the picker settles.
                mSelectedItemPaint.setColor(txtColor);
                if (scrollY > (getHeight() - itemHeight) / 2) {
                    curY = (getHeight() - itemHeight) / 2;
                    scrollY = (getHeight() - itemHeight) / 2;
                    mSelectedItemPaint.setColor(txtSelectColor);
                }
                if (-scrollY >= (totalTextHeight - (getHeight() + itemHeight) / 2)) {
                    scrollY = -totalTextHeight + (getHeight() + itemHeight) / 2;
                    mSelectedItemPaint.setColor(txtSelectColor);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                isDown = false;
                curY = scrollY;
                // Velocity is measured in pixels per second, capped at 20000.
                velocityTracker.computeCurrentVelocity(1000, 20000f);
                int yVelocity = (int) velocityTracker.getYVelocity();
                // The fling's own limits of ±20000 are loose; the bound checks in scrollRun do the
                // real clamping.
                scroller.fling(0, curY, 0, yVelocity, 0, 0, -20000, 20000);
                handler.post(scrollRun);
                // The tracker is released and nulled, so the next touch obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Returning true consumes every event, so this view receives the whole gesture.
        return true;
    }

    public int getSelectPosition() {
        // Gives the row whose span contains the band's top line. lineTopX=152, scrollY=-250 and
        // itemHeight=100 give 402/100 = 4. lineTopX is set only in onDraw, so it is 0 before the
        // first draw.
        return ((lineTopX - scrollY) / itemHeight);
    }

    private void fixItemPosition() {

        // Remainder from the nearest row boundary; above half a row it is turned negative so the
        // snap takes the shorter way. With lineTopX=152, curY=-230 and itemHeight=100, 382%100 =
        // 82 becomes -18, ending at -248.
        int offsetY = (lineTopX - curY) % itemHeight;
        if (offsetY > itemHeight / 2) {
            offsetY = offsetY - itemHeight;
        }
        scroller.startScroll(0, curY, 0, offsetY, 250);
        handler.post(scrollFixCenterItem);
    }

    private Runnable scrollFixCenterItem = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // curY follows the animation so the next drag starts from where the snap left off.
                curY = scrollY = scroller.getCurrY();

                handler.postDelayed(this, 10);
            } else {
                // Once the snap finishes, the selected colour is restored and the final row is
                // reported.
                mSelectedItemPaint.setColor(txtSelectColor);
                if (mSelectListener != null)
                    mSelectListener.onSelect(getSelectPosition());
            }
            postInvalidate();
        }
    };

    public void setSelectPosition(int position) {

    }

    public void setSelectListener(SelectListener listener) {
        this.mSelectListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lifts each baseline from its row's bottom by half the spare height, roughly centring the
        // text vertically.
        txtCenter = (itemHeight - txtSize) / 2;
        int selectPosition = getSelectPosition();
        // The band is recomputed on every draw from the current height and shifted down by
        // lineOffset.
        lineTopX = (getHeight() - itemHeight) / 2 + lineOffset;
        lineBottomX = (getHeight() + itemHeight) / 2 + lineOffset;
        int mX = getWidth() / 2;

        for (int i = 0; i < datas.size(); i++) {
            // Row i's baseline sits at its bottom edge, itemHeight*(i+1), minus txtCenter and
            // shifted by scrollY.
            int y = itemHeight * (i + 1) - txtCenter + scrollY;
            // Both paints share txtSize, so measuring with the selected paint gives the same width
            // for either.
            float length = mSelectedItemPaint.measureText(datas.get(i)) / 2;
            if (selectPosition == i) {
                canvas.drawText(datas.get(i), mX - length, y, mSelectedItemPaint);
            } else {
                canvas.drawText(datas.get(i), mX - length, y, mTextPaint);
            }
        }
        Paint mLine = new Paint();
        mLine.setColor(Color.parseColor("#E3E1E2"));
        mLine.setStrokeWidth(SizeUtils.dp2px(1));
        canvas.drawLine(0, (getHeight() - itemHeight) / 2 + lineOffset, getWidth(), (getHeight() - itemHeight) / 2 + lineOffset, mLine);
        canvas.drawLine(0, (getHeight() + itemHeight) / 2 + lineOffset, getWidth(), (getHeight() + itemHeight) / 2 + lineOffset, mLine);

        if (!isInit) {
            // On the first draw after upData, the list scrolls from curY down by lineTopX over 500
            // ms, putting the first row's top on the band. Height 400, item 100 and lineOffset 2
            // give lineTopX 152.
            scroller.startScroll(0, curY, 0, lineTopX, 500);
            handler.post(scrollFixCenterItem);
            isInit = true;
        }

    }

    boolean isInit = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    int mSelectPosition = 0;

    public interface SelectListener {
        void onSelect(int position);
    }

}
