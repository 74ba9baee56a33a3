/*
 * Draws divider lines between the cells of a RecyclerView and reserves space for them.
 * getItemOffsets adds the drawable's intrinsic width to the right of each cell outside the last
 * column and its intrinsic height below each cell outside the last row. onDraw paints the drawable
 * into exactly those gaps. Both decide through isLastColumn and isLastRow, which read span
 * positions from a GridLayoutManager; with any other layout manager every cell counts as last
 * column, so only horizontal lines remain.
 */
package com.talrevo.mm.widgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines for a grid list: a vertical line right of every cell that is not in the last
 * column and a horizontal line under every cell that is not in the last row. The drawable is the
 * theme's listDivider unless one is set; its intrinsic width/height is the line thickness.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read in the constructor; index 0 of the resulting TypedArray is this entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        // With a null context no drawable is loaded, and until setDividerDrawable is called both
        // onDraw and getItemOffsets do nothing.
        if (context != null) {
            TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
        }
    }

    public void setDividerDrawable(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // A drawable with no intrinsic size reports -1; clamping that to 0 means no line in that
        // direction.
        int lineWidth = Math.max(mDivider.getIntrinsicWidth(), 0);
        int lineHeight = Math.max(mDivider.getIntrinsicHeight(), 0);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Views being removed or not yet bound have no adapter position and are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // These are the edges of the margin box, where the space added by getItemOffsets
            // begins.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (lineHeight > 0 && !isLastRow(parent, position)) {
                // The horizontal line runs lineWidth past the right edge so it also fills the
                // corner under the vertical line: for a cell spanning 0..100 with a 2px divider,
                // it covers 0..102.
                mDivider.setBounds(left, bottom, right + lineWidth, bottom + lineHeight);
                mDivider.draw(c);
            }
            if (lineWidth > 0 && !isLastColumn(parent, position)) {
                // The vertical line spans only the cell's height; the corner below it is covered
                // by the horizontal line.
                mDivider.setBounds(right, top, right + lineWidth, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (mDivider == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!isLastColumn(parent, position)) {
            // Space is reserved only where onDraw will draw, so the last column and the last row
            // get no extra offset.
            outRect.right = Math.max(mDivider.getIntrinsicWidth(), 0);
        }
        if (!isLastRow(parent, position)) {
            outRect.bottom = Math.max(mDivider.getIntrinsicHeight(), 0);
        }
    }

    private boolean isLastColumn(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return true;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // A cell is in the last column when its start span plus its span size reaches spanCount:
        // with 3 spans, a size-1 item at index 2 gives 2+1=3, which is true; a size-2 item at
        // index 0 gives 2, which is false.
        return lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) >= spanCount;
    }

    private boolean isLastRow(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            // With no adapter the cell is treated as being in the last row, so it gets no bottom
            // line.
            return true;
        }
        int last = adapter.getItemCount() - 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            // In a single-column list only the final item counts as the last row.
            return position == last;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // Rows are compared by span group: with 3 spans and 7 equal items, position 6 is in group
        // 2 with the last item, while position 5 is in group 1 and still gets a bottom line.
        return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(last, spanCount);
    }
}
