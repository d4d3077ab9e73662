/*
 * Item decoration that puts the same pixel gap on all four sides of every RecyclerView item, so
 * neighbouring items sit two gaps apart, e.g. 8 px gives 16 px.
 */
package com.branevia.ipbroadcastitc.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecycleViewSpacesUtil extends RecyclerView.ItemDecoration {
    private int recycleViewSpace;

    public RecycleViewSpacesUtil(int space) {
        this.recycleViewSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = recycleViewSpace;
        outRect.right = recycleViewSpace;
        outRect.bottom = recycleViewSpace;
        outRect.top = recycleViewSpace;
    }
}
