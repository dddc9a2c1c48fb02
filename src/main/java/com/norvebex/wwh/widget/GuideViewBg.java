/*
 * Fills its area with a translucent black layer and leaves a rounded-rectangle hole at the target
 * bounds given to setTargetParameter. Until that is called, the target size is 0, so the whole
 * area is dimmed.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;

public class GuideViewBg extends View {

    private Paint mPaint = new Paint();
    private int mTargetX = 0;
    private int mTargetY = 0;
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;

    public GuideViewBg(Context context) {
        super(context);
        init();
    }

    public GuideViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideViewBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Black with alpha 0x80 (128 of 255), so content shows through about half-dimmed.
        mPaint.setColor(Color.parseColor("#80000000"));
    }

    public void setTargetParameter(int x,int y, int width, int height){
        this.mTargetX = x;
        this.mTargetY = y;
        this.mTargetWidth = width;
        this.mTargetHeight = height;
        // Forces a redraw so the hole moves to the new bounds.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.d("onDraw");
        Path shadowPath = new Path();
        shadowPath.addRect(new RectF(getLeft(), getTop(), getRight(), getBottom()), Path.Direction.CW);
        shadowPath.addRoundRect(new RectF(mTargetX, mTargetY, mTargetX + mTargetWidth, mTargetY + mTargetHeight), 10, 10, Path.Direction.CW);
        // With EVEN_ODD, the area inside both the outer rect and the 10-px rounded rect counts
        // twice and stays unfilled. That leaves the target undimmed.
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(shadowPath, mPaint);

    }
}
