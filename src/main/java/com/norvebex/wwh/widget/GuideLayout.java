/*
 * Runs a five-step overlay guide that highlights one view of the host Activity per step. For each
 * step, a global layout listener looks up the target view by id, records its on-screen bounds and
 * hands them to GuideViewBg, which dims everything except that rectangle. onLayout then places the
 * matching inflated guide view beside the target and makes only that one visible. next() advances
 * the step index, notifies the listener and re-arms the lookup; after the last step it removes the
 * overlay from the Activity's content view.
 */
package com.norvebex.wwh.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.norvebex.wwh.R;

import java.util.ArrayList;

public class GuideLayout extends ViewGroup {
    /**
     * Target ids in step order, parallel to mGuideViews: index i pairs target i with guide view i.
     */
    private ArrayList<Integer> mTargetViewResIds = new ArrayList<>();
    private ArrayList<View> mGuideViews = new ArrayList<>();
    private GuideViewBg mGuideViewBg;
    private int mCurrentTargetViewResIdPosition = 0;
    /**
     * While true, every global layout re-reads the target's bounds. It is cleared once the target
     * has non-zero size, so the requestLayout issued by the listener does not trigger another
     * lookup.
     */
    boolean isCanFindTargetView = true;
    /**
     * Bounds of the current target in screen coordinates from getLocationOnScreen, shared by the
     * listener and onLayout.
     */
    private int mTargetX = 0;
    private int mTargetY = 0;
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;
    private GuideChangeListener mGuideChangeListener;

    public GuideLayout(Context context) {
        super(context);
        init();
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGuideViewBg = new GuideViewBg(getContext());
        // Added first, so the background is child 0 and is drawn beneath every guide view.
        addView(mGuideViewBg);
        mTargetViewResIds.add(R.id.home_drawer_layout);
        mTargetViewResIds.add(R.id.item_home_collection);
        mTargetViewResIds.add(R.id.home_content_filter_btn);
        mTargetViewResIds.add(R.id.home_send_msg);
        mTargetViewResIds.add(R.id.home_right_btn_homepage);

        mGuideViews.add(View.inflate(getContext(), R.layout.view_guide_1, null));
        mGuideViews.add(View.inflate(getContext(), R.layout.view_guide_2, null));
        mGuideViews.add(View.inflate(getContext(), R.layout.view_guide_3, null));
        mGuideViews.add(View.inflate(getContext(), R.layout.view_guide_4, null));
        mGuideViews.add(View.inflate(getContext(), R.layout.view_guide_5, null));
        for (View v : mGuideViews) {
            addView(v);
        }


        ViewTreeObserver vto = getViewTreeObserver();
        // The context is cast to Activity here and in next(), so this layout must be created with
        // an Activity context.
        vto.addOnGlobalLayoutListener(() -> {
            if (!isCanFindTargetView) {
                return;
            }
            View view2 = ((Activity) getContext()).findViewById(mTargetViewResIds.get(mCurrentTargetViewResIdPosition));
            if (view2 != null) {
                // A zero-sized target has not been laid out yet. Its bounds are still recorded,
                // but the flag stays set so the next layout pass tries again.
                if (view2.getWidth() != 0 && view2.getHeight() != 0) {
                    isCanFindTargetView = false;
                }
                int[] location = new int[2];
                view2.getLocationOnScreen(location);
                mTargetX = location[0];
                mTargetY = location[1];
                mTargetWidth = view2.getWidth();
                mTargetHeight = view2.getHeight();
                mGuideViewBg.setTargetParameter(mTargetX, mTargetY, mTargetWidth, mTargetHeight);
                // Re-runs onLayout so the guide view is positioned from the new bounds.
                requestLayout();
                LogUtils.d("目标view2", location[0], location[1], view2.getWidth(), view2.getHeight());
            }
        });
        // Every guide view starts GONE; onLayout reveals only the one for the current step.
        hideAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measureChildren skips GONE children. A guide view therefore gets its measured size only
        // on the pass after onLayout makes it visible, since that visibility change requests
        // another layout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void setGuideChangeListener(GuideChangeListener guideChangeListener) {
        this.mGuideChangeListener = guideChangeListener;
    }

    public int getCurrentPosition(){
        return mCurrentTargetViewResIdPosition;
    }

    public void setCurrentPosition(int position){
        // Only stores the index. Unlike next(), it does not re-arm the target lookup, hide guide
        // views or request a layout.
        this.mCurrentTargetViewResIdPosition = position;
    }

    public void next() {
        // On the final step (index 4 of 5) the overlay removes itself from android.R.id.content,
        // and the listener is not called.
        if (mCurrentTargetViewResIdPosition >= mTargetViewResIds.size() - 1) {
            ((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).removeView(this);
            return;
        }
        mCurrentTargetViewResIdPosition++;
        if (mGuideChangeListener != null) {
            mGuideChangeListener.onChange(mCurrentTargetViewResIdPosition);
        }

        // The index is advanced first, so the re-armed listener looks up the new step's target.
        isCanFindTargetView = true;
        // Hides the previous step's guide view before the relayout.
        hideAll();
        requestLayout();
    }

    private void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mGuideViewBg)
                child.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mGuideViewBg) {
                child.layout(l, t, r, b);
                continue;
            }

            // indexOf gives -1 for any non-guide child. Only the current step's view is made
            // visible, while hidden guide views are still laid out below.
            if (mCurrentTargetViewResIdPosition == mGuideViews.indexOf(child)) {
                child.setVisibility(View.VISIBLE);
            }
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            switch (mGuideViews.indexOf(child)) {
                case 0:
                    // Step 0 sits below the target with its right edge at the target's horizontal
                    // centre. For example, x=100, width=60 and a measured width of 200 give left
                    // -70 and right 130.
                    left = mTargetX + (mTargetWidth / 2);
                    top = mTargetY + mTargetHeight;
                    left = left - child.getMeasuredWidth();
                    right = left + child.getMeasuredWidth();
                    bottom = top + child.getMeasuredHeight();
                    child.layout(left, top, right, bottom);
                    break;
                case 1:
                    // Step 1 puts its right edge on the target's left edge, with its top aligned
                    // to the target's top.
                    right = mTargetX;
                    top = mTargetY;
                    left = right - child.getMeasuredWidth();
                    bottom = top + child.getMeasuredHeight();
                    child.layout(left, top, right, bottom);
                    break;
                case 2:
                    // Step 2 sits above the target, extending right from the target's centre.
                    left = mTargetX + (mTargetWidth / 2);
                    bottom = mTargetY;
                    top = bottom - child.getMeasuredHeight();
                    right = left + child.getMeasuredWidth();
                    child.layout(left, top, right, bottom);
                    break;
                case 3:
                    // Step 3 sits above the target, extending left from the target's centre.
                    left = mTargetX + (mTargetWidth / 2);
                    bottom = mTargetY;
                    top = bottom - child.getMeasuredHeight();
                    left = left - child.getMeasuredWidth();
                    right = left + child.getMeasuredWidth();
                    child.layout(left, top, right, bottom);
                    break;
                case 4:
                    // Step 4 is centred on the screen width and placed below the target; a 1080-px
                    // screen and a 400-px view give left 340.
                    left = (ScreenUtils.getScreenWidth() / 2) - (child.getMeasuredWidth() / 2);
                    top = mTargetY + mTargetHeight;
                    right = left + child.getMeasuredWidth();
                    bottom = top + child.getMeasuredHeight();
                    child.layout(left, top, right, bottom);
                    break;
            }
        }
    }

    /**
     * Called from next() with the new index after each advance, but not when the overlay removes
     * itself.
     */
    public interface GuideChangeListener {
        void onChange(int position);
    }
}
