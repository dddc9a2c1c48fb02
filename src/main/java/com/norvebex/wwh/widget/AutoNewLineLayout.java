/*
 * Shows a single row of square 30dp thumbnails loaded from image source strings, dropping any that
 * do not fit the width. setData rebuilds one ImageView per string, in order, then appends a hidden
 * "···" TextView. onMeasure fixes the height to one thumbnail, and onLayout positions the
 * thumbnails left to right and starts their image loads. A tap reports the tapped child's index
 * through ImageClickListener, and that index matches the string's position in the list passed to
 * setData.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.norvebex.base.utils.ImageHelper;
import com.norvebex.base.utils.OnDelayClickListener;
import com.norvebex.wwh.R;

import java.util.ArrayList;

public class AutoNewLineLayout extends ViewGroup {
    /**
     * Image sources are kept in the same order as the child views, so datas.get(i) belongs to
     * getChildAt(i).
     */
    ArrayList<String> datas = new ArrayList<>();
    int mChildViewWidth = SizeUtils.dp2px(30);
    int mChildViewHeight = mChildViewWidth;
    int mVerticalInterval = SizeUtils.dp2px(5);
    int mHorizontalInterval = SizeUtils.dp2px(10);
    int mHorizontalSum = 3;
    /**
     * onLayout assigns this one LayoutParams instance to every child, sized as a 30dp square.
     */
    ViewGroup.LayoutParams mChildLayoutParams = new LayoutParams(mChildViewWidth, mChildViewWidth);
    private ImageClickListener mImageClickListener;
    private TextView mMoreText;

    public AutoNewLineLayout(Context context) {
        super(context);
        init();
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Four empty entries and black ImageViews fill the row until setData is called. The more-text
     * is configured here but is only attached as a child by setData.
     */
    private void init() {
        for (int i = 0; i < 4; i++) {
            datas.add("");
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundColor(Color.BLACK);
            addView(imageView);
        }
        mMoreText = new TextView(getContext());
        mMoreText.setGravity(Gravity.CENTER_VERTICAL);
        mMoreText.setTypeface(Typeface.DEFAULT_BOLD);
        mMoreText.setIncludeFontPadding(false);
        mMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.dp2px(18));
        mMoreText.setText("···");
        mMoreText.setTextColor(ColorUtils.getColor(R.color.app_c));
        mMoreText.setVisibility(GONE);
        mChildLayoutParams.height = mChildLayoutParams.width = mChildViewWidth;
        mMoreText.setLayoutParams(mChildLayoutParams);
    }


    /**
     * Replaces all children: the ImageViews take child indexes 0 to size-1, and mMoreText is
     * appended last, at index list.size().
     */
    public void setData(ArrayList<String> list) {
        removeAllViews();
        datas.clear();
        for (int i = 0; i < list.size(); i++) {
            datas.add(list.get(i));
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnDelayClickListener() {
                @Override
                public void onDelayClick(View view) {
                    if (mImageClickListener != null) {
                        // indexOfChild is read at tap time, so it gives the image's child position
                        // at that moment.
                        mImageClickListener.onClick(indexOfChild(imageView));
                    }

                }
            });
            addView(imageView);
        }
        addView(mMoreText);
        requestLayout();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        mImageClickListener = imageClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The height is one thumbnail whatever the height spec says, and the width is the spec
        // size regardless of its mode.
        int pheight = mChildViewWidth;
        setMeasuredDimension(width, pheight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();//控件的宽度

        int lineWidth = 0;

        try {

            for (int i = 0; i < getChildCount(); i++) {


                View childView = getChildAt(i);

                mChildLayoutParams.width = mChildViewWidth;
                mChildLayoutParams.height = mChildViewWidth;
                childView.setLayoutParams(mChildLayoutParams);

                if (lineWidth + mChildViewWidth <= width && childView != mMoreText) {//放不下的图片和更多符号都不布局
                    childView.layout(lineWidth, 0, lineWidth + mChildViewWidth, 0 + mChildViewWidth);
                    // Each placed thumbnail advances lineWidth by 40dp (30dp size plus 10dp gap).
                    // In a 150dp-wide layout the images land at 0, 40, 80 and 120dp; in a 140dp
                    // one the fourth fails the check because 120 + 30 > 140.
                    lineWidth = lineWidth + mHorizontalInterval + mChildViewWidth;
                    // Images load again on every layout pass with 3dp rounded corners, and a null
                    // source gets no load.
                    if (datas.get(i) != null)
                        ImageHelper.Companion.loadRCImage(getContext(), datas.get(i), SizeUtils.dp2px(3), true).into((ImageView) childView);
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the loop, such as from the image loader, is logged and ends
            // the pass, so later children are not placed in it.
            LogUtils.e(e.getMessage());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Receives the tapped thumbnail's child index.
     */
    public interface ImageClickListener {
        void onClick(int position);
    }
}
