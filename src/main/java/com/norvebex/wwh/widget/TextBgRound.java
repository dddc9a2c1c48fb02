/*
 * A TextView that paints a filled rounded rectangle covering its full bounds behind its text,
 * white with a 10dp corner radius by default.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 带背景的文本
 */
public class TextBgRound extends TextView {
    Paint mPaint = new Paint();
    RectF mRectF = new RectF();
    float mRound = SizeUtils.dp2px(10);

    public TextBgRound(Context context) {
        super(context);
        init();
    }

    public TextBgRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextBgRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    /**
     * Both setters call invalidate so the change shows on the next draw.
     */
    public void setBgColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setRound(float round) {
        mRound = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectF, mRound, mRound, mPaint);
        // The background is drawn before the TextView's own drawing so the text lands on top of
        // it.
        super.onDraw(canvas);
    }
}
