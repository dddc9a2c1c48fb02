/*
 * Adds a fixed gap after each item of a linear list, below the item for a vertical list and to its
 * right otherwise. Every item except the last gets the same size in pixels.
 */
package com.norvebex.wwh.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表的条目间距：orientation 为 RecyclerView.VERTICAL 时在条目下方，HORIZONTAL 时在右方，
 * 留 size 像素（最后一条不留）
 */
public class LinearLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;

    public LinearLayoutItemDecoration(int orientation, int size) {
        this.orientation = orientation;
        this.size = size;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Comparing against state.getItemCount() leaves the last item without a gap, and a view
        // that has no adapter position gets no offset.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Any orientation value other than VERTICAL is treated as horizontal.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
