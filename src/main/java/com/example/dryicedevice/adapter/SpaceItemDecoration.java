/*
 * During layout RecyclerView asks getItemOffsets for each row's insets; only the top inset is ever
 * set, so rows are separated vertically and nothing else moves.
 */
package com.example.dryicedevice.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space pixels between the rows of a vertical list: every row but the first gets that much
 * room above it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and -1 (a view no longer in the adapter) keep a zero top. With space 16, rows
        // 1, 2 and 3 each sit 16px below the row above.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
