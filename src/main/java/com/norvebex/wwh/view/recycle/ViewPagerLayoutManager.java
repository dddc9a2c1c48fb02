/*
 * Extends LinearLayoutManager with a PagerSnapHelper so a RecyclerView settles on one item at a
 * time, and turns RecyclerView events into OnViewPagerListener calls. The first child attached
 * after a listener is set fires onInitComplete once, each detached child fires onPageRelease, and
 * whenever scrolling goes idle the snapped item fires onPageSelected if its position differs from
 * the last one reported.
 */
package com.norvebex.wwh.view.recycle;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 整页翻动的 RecyclerView 布局（像 ViewPager），翻页时回调 OnViewPagerListener
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * Never reset, so onInitComplete fires at most once for this manager.
     */
    private boolean mInitComplete = false;
    /**
     * Starts at 0, so resting on item 0 is not reported until another position has been selected.
     */
    private int mSelectedPosition = 0;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // 第一页出现时回调一次
                    if (!mInitComplete && mOnViewPagerListener != null) {
                        mInitComplete = true;
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onPageRelease(view);
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // 同一个 RecyclerView 再次挂上时不会重复绑定
        mPagerSnapHelper.attachToRecyclerView(view);
        // Removing before adding keeps a single registration if the manager is attached again.
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Null when no child can be snapped to, e.g. with an empty adapter.
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // 停在新的一页才回调
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mOnViewPagerListener != null) {
                // isBottom is true only for the last adapter item.
                mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }
}
