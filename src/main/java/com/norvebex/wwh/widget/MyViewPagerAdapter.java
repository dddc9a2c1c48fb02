/*
 * Serves a fixed list of ready-made Views as ViewPager pages. Each View is its own page key:
 * instantiateItem attaches the View and returns it, isViewFromObject compares the two by identity,
 * and destroyItem detaches it.
 */
package com.norvebex.wwh.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 以现成 View 为页的 ViewPager 适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public MyViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Because instantiateItem returns the View itself as the key, an identity check is enough
        // to match a page to its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page View, so it is cast back and removed from the container, while the
        // list still holds it for the next instantiateItem at that position.
        container.removeView((View) object);
    }
}
