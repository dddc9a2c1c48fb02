/*
 * Draws a faint full ring with a white arc on top covering mProgress percent, starting at 12
 * o'clock. setProgress sets the value directly. startProgress runs a CountDownTimer that lowers it
 * linearly from its value at the call down to 0 over maxTime, redrawing and reporting elapsed time
 * on each tick and calling onFinish at the end. A new start and cancel both stop the previous
 * timer first.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 圆环进度（0~100），startProgress 时从当前进度倒数到 0
 */
public class CircularProgressView extends View {
    /**
     * Tick period in ms, so the arc updates about 20 times a second.
     */
    private static final long TICK_INTERVAL = 50;

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private float mProgress = 0;
    private CountDownTimer mTimer;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = SizeUtils.dp2px(3);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(strokeWidth);
        mBackPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
    }

    /**
     * 进度 0~100
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * 用 maxTime 毫秒把进度从当前值走到 0，结束时回调 onFinish；再次调用会重新开始
     */
    public void startProgress(final long maxTime, final Listener listener) {
        cancel();
        // Captured once so every tick scales from the same starting value instead of compounding.
        final float startProgress = mProgress;
        mTimer = new CountDownTimer(maxTime, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Start 80, maxTime 4000 and 1000 ms left give 20; a maxTime of 0 or less drops
                // straight to 0.
                mProgress = maxTime > 0 ? startProgress * millisUntilFinished / maxTime : 0;
                invalidate();
                if (listener != null) {
                    // Reports elapsed ms, maxTime minus the time left.
                    listener.onTick(maxTime - millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared first so a later cancel has nothing to stop.
                mTimer = null;
                mProgress = 0;
                invalidate();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时，不回调 onFinish
     */
    public void cancel() {
        if (mTimer != null) {
            // A cancelled timer sends no more onTick or onFinish, and mProgress stays where the
            // last tick left it.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mBackPaint.getStrokeWidth() / 2;
        // The ring fits the largest square centred in the padded area, inset by half the stroke so
        // the 3dp line isn't cut at the edges.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRectF.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
        // 从 12 点方向顺时针画
        canvas.drawArc(mRectF, -90, 360 * mProgress / 100, false, mProgressPaint);
    }

    public interface Listener {
        /**
         * hasRunTime：已走过的毫秒数
         */
        void onTick(long hasRunTime);

        void onFinish();
    }
}
