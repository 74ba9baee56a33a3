/*
 * Offsets rows in a RecyclerView by setting only the top of each item's rectangle from its adapter
 * position.
 */
package com.talrevo.mm.voiceroom.widget.chatlib;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical space between two chat rows (none above the first row).
 */
public class ChatDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public ChatDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1, for example a view being removed) get no gap; the other
        // sides stay as passed in.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = mSpace;
        } else {
            outRect.top = 0;
        }
    }
}
