package com.talrolix.sdk.uitl;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the cells of a grid of spanCount columns. includeEdge also spaces the
 * outer edges. isExtra is the square-item share grid, whose rows are spaced too; the circle items
 * carry their own vertical room, so only the columns are spaced for them.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean isExtra;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean isExtra) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isExtra = isExtra;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        if (isExtra) {
            if (includeEdge && position < spanCount) {
                outRect.top = spacing;
            } else if (!includeEdge && position >= spanCount) {
                outRect.top = spacing;
            }
            if (includeEdge) {
                outRect.bottom = spacing;
            }
        }
    }
}
