/*
 * Base for list adapters that builds on BaseQuickAdapter and attaches a shared empty-state layout,
 * view_empty, whenever a view holder is created.
 */
package com.norvebex.wwh.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvebex.wwh.R;

import java.util.List;

public abstract  class BaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseAdapter(List<T> data) {
        super(data);
    }

    public BaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected K createBaseViewHolder(View view) {
        // A new empty view is inflated and set on every holder creation, replacing any empty view
        // set earlier.
        setEmptyView(View.inflate(view.getContext(), R.layout.view_empty, null));
        return super.createBaseViewHolder(view);
    }
}
