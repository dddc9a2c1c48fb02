package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvebex.wwh.R;

/**
 * Draws a fixed message itself, and setText("") clears the widget's own text so only that message
 * shows.
 */
public class GuideText extends TextView {
    private Paint mPaint = new Paint();

    public GuideText(Context context) {
        super(context);
        init();
    }

    public GuideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(getResources().getDimension(R.dimen.x36));
        setBackgroundColor(Color.BLUE);
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the default pivot at the view's centre, x works out to 0 and the baseline sits at
        // half height for the first line; each further line sits one font spacing lower.
        float y = getPivotY();
        for (String line : "颜值改版啦！\n在这里筛选你感兴趣的人".split("\n")) {
            canvas.drawText(line, getPivotX() - getMeasuredWidth() / 2, y, mPaint);
            y += mPaint.getFontSpacing();
        }
    }
}
