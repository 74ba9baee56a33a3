/*
 * Keeps the add cell as the last child and inserts every picture before it, so a child's index is
 * also its grid slot. onMeasure derives the cell size that onLayout, slotLeft, slotTop and slotAt
 * all share. A drag starts from a picture's long click at the point that onInterceptTouchEvent
 * recorded. After that the layout claims the gesture, and onTouchEvent moves the cell in child
 * order and offsets it to follow the finger until endDrag restores it.
 */
package com.talrevo.mm.photo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrevo.mm.R;
import com.talrevo.mm.bean.AlbumItem;
import com.talrevo.mm.util.ImageUtil;

import java.util.List;

/**
 * Album grid of the profile page: square picture cells in COLUMNS columns, each picture cell
 * tagged with its Integer picId, followed by an "add" cell that is shown only in edit mode.
 * In edit mode a long press picks a picture up; dragging it over another cell moves it there,
 * so the child order (and {@link #getAlbumPicIds()}) follows what the user arranged.
 */
public class DragGridLayout extends ViewGroup {

    private static final int COLUMNS = 3;

    public interface OnDragItemClickListener {
        /** @param addItem true for the "add" cell, false for a picture (its tag is the picId) */
        void onDragItemClick(View view, boolean addItem);
    }

    private final int mGap;
    /**
     * This view is always a child and is kept last; getPictureCount and slotAt rely on that.
     */
    private final View mAddView;
    /**
     * Set by onMeasure; it stays 0 until the first measure, a case slotAt guards against.
     */
    private int mCellSize;
    private boolean mEditable = false;
    private OnDragItemClickListener mListener;

    /**
     * The picked-up picture cell; it is non-null exactly while a drag is under way, and the touch
     * methods branch on it.
     */
    private View mDragView;
    /**
     * The last touch point in this layout's coordinates, so the long click can read where the
     * finger went down.
     */
    private float mLastX;
    private float mLastY;
    /**
     * The finger's position relative to the picked cell's top-left corner, kept for the whole drag
     * so the cell does not jump.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;

    public DragGridLayout(Context context) {
        this(context, null);
    }

    public DragGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = getResources().getDimensionPixelSize(R.dimen.views_drag_grid_gap);
        // Without this, getChildDrawingOrder is not called and the dragged cell could be drawn
        // below later cells.
        setChildrenDrawingOrderEnabled(true);
        // Inflated without attaching, then added as the only child so far; it stays hidden until
        // enableEdit(true).
        mAddView = LayoutInflater.from(context).inflate(R.layout.layout_drag_grid_add_item, this, false);
        mAddView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDragItemClick(v, true);
                }
            }
        });
        mAddView.setVisibility(GONE);
        addView(mAddView);
    }

    public void setOnDragItemClickListener(OnDragItemClickListener listener) {
        this.mListener = listener;
    }

    public void enableEdit(boolean edit) {
        mEditable = edit;
        mAddView.setVisibility(edit ? VISIBLE : GONE);
        // Leaving edit mode drops any drag and puts the cell back in its slot.
        if (!edit) {
            endDrag();
        }
    }

    /** Shows the album from the server, replacing the pictures shown so far. */
    public void setItems(List<AlbumItem> album) {
        // Ending the drag first means mDragView never points at a removed cell.
        endDrag();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != mAddView) {
                removeViewAt(i);
            }
        }
        if (album == null) {
            return;
        }
        for (AlbumItem item : album) {
            FrameLayout cell = createPictureView(item.getPicId());
            ImageUtil.loadImage(getContext(), item.getUrl(), R.color.views_drag_grid_placeholder, (ImageView) cell.getChildAt(0));
            // Inserting at the add cell's index keeps it last: with two pictures the add cell sits
            // at 2, the new picture takes 2, and the add cell moves to 3.
            addView(cell, indexOfChild(mAddView));
        }
    }

    /** Appends a just uploaded picture (shown from its local uri when there is one). */
    public void addGridItem(Uri uri, String url, int picId) {
        FrameLayout cell = createPictureView(picId);
        ImageView picView = (ImageView) cell.getChildAt(0);
        if (uri != null) {
            ImageUtil.loadImage(getContext(), uri, R.color.views_drag_grid_placeholder, picView);
        } else {
            ImageUtil.loadImage(getContext(), url, R.color.views_drag_grid_placeholder, picView);
        }
        addView(cell, indexOfChild(mAddView));
    }

    public void removeItem(int picId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Removes only the first cell with that picId; an unknown picId changes nothing.
            if (child.getTag() instanceof Integer && (Integer) child.getTag() == picId) {
                if (child == mDragView) {
                    endDrag();
                }
                removeViewAt(i);
                return;
            }
        }
    }

    /** The picIds in the order shown, comma separated ("" for an empty album). */
    public String getAlbumPicIds() {
        // Only Integer tags count, so cells tagged 7, 3 and 9 in that order give "7,3,9".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Integer) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(tag);
            }
        }
        return builder.toString();
    }

    /**
     * A picture cell: a frame tagged with the picId, holding the ImageView the picture is loaded
     * into (Glide keeps its own tag on the view it loads into, so that view cannot carry the picId).
     */
    private FrameLayout createPictureView(int picId) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout picView = new FrameLayout(getContext());
        picView.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        picView.setTag(picId);
        picView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDragItemClick(v, false);
                }
            }
        });
        picView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mEditable) {
                    return false;
                }
                startDrag(v);
                return true;
            }
        });
        return picView;
    }

    private int getPictureCount() {
        // every child but the add cell
        return getChildCount() - 1;
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, width 1080 with no padding and a 10 px gap gives (1080 - 20) / 3 = 353 px
        // cells, and integer division leaves the 1 px remainder unused. A width too small for the
        // gaps gives 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        mCellSize = Math.max((contentWidth - mGap * (COLUMNS - 1)) / COLUMNS, 0);

        int visible = 0;
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                visible++;
            }
        }
        // This rounds up: 4 visible cells make (4 + 2) / 3 = 2 rows, so with 353 px cells the
        // height is 2 * 353 + 10 = 716 px plus padding.
        int rows = (visible + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * mCellSize + Math.max(rows - 1, 0) * mGap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Slots count only visible children, so a hidden add cell leaves no hole and child order
        // alone decides where each cell sits.
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = slotLeft(slot);
            int top = slotTop(slot);
            child.layout(left, top, left + mCellSize, top + mCellSize);
            slot++;
        }
    }

    /**
     * With 353 px cells and a 10 px gap, slot 4 is column 1, row 1, so its top-left corner is 363
     * px right of and below the padding.
     */
    private int slotLeft(int slot) {
        return getPaddingLeft() + (slot % COLUMNS) * (mCellSize + mGap);
    }

    private int slotTop(int slot) {
        return getPaddingTop() + (slot / COLUMNS) * (mCellSize + mGap);
    }

    /** The picture slot under a point, clamped to the pictures (the add cell is never a target). */
    private int slotAt(float x, float y) {
        // A point that falls in a gap belongs to the cell to its left or above it.
        int step = mCellSize + mGap;
        if (step <= 0) {
            return 0;
        }
        int col = Math.min(Math.max((int) ((x - getPaddingLeft()) / step), 0), COLUMNS - 1);
        int row = Math.max((int) ((y - getPaddingTop()) / step), 0);
        // Rows are not clamped on their own, but the final index is: column 1, row 2 with 5
        // pictures gives min(7, 4) = 4. With no pictures the result is -1, which onTouchEvent
        // ignores.
        return Math.min(row * COLUMNS + col, getPictureCount() - 1);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // the picked-up picture is drawn last, above the others
        int dragIndex = mDragView == null ? -1 : indexOfChild(mDragView);
        if (dragIndex < 0) {
            return i;
        }
        // For example, with 4 children and the drag at index 1, draw positions 0 to 3 map to
        // children 0, 2, 3, 1.
        if (i == childCount - 1) {
            return dragIndex;
        }
        return i >= dragIndex ? i + 1 : i;
    }

    // ---- dragging ----

    private void startDrag(View view) {
        mDragView = view;
        // mLastX and mLastY still hold the point recorded by onInterceptTouchEvent during this
        // gesture, so the offset is taken from there.
        mTouchOffsetX = mLastX - view.getLeft();
        mTouchOffsetY = mLastY - view.getTop();
        view.setScaleX(1.1f);
        view.setScaleY(1.1f);
        view.setAlpha(0.8f);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    private void endDrag() {
        if (mDragView == null) {
            return;
        }
        mDragView.setTranslationX(0);
        mDragView.setTranslationY(0);
        mDragView.setScaleX(1f);
        mDragView.setScaleY(1f);
        mDragView.setAlpha(1f);
        mDragView = null;
        // Clearing the translation and requesting layout drops the cell into the slot its current
        // child index gives it.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mLastX = ev.getX();
        mLastY = ev.getY();
        if (mDragView == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // released right after the long press, before any move reached this layout
            endDrag();
        }
        // While a drag is under way, claiming the gesture sends the rest of its events to
        // onTouchEvent instead of to the cell.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragView == null) {
            return super.onTouchEvent(event);
        }
        mLastX = event.getX();
        mLastY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int from = indexOfChild(mDragView);
                int to = slotAt(mLastX, mLastY);
                if (to >= 0 && to != from) {
                    // Detaching and reattaching changes the index without the view leaving the
                    // window the way removeView would; for example, dragging index 0 to 2 turns A,
                    // B, C into B, C, A.
                    detachViewFromParent(mDragView);
                    attachViewToParent(mDragView, to, mDragView.getLayoutParams());
                    requestLayout();
                }
                // Pictures come first, so the new index is the slot number, and the translation
                // puts the cell's corner at the finger minus the offset. For example, finger 500,
                // offset 50 and slot left 363 give a translation of 87.
                int slot = indexOfChild(mDragView);
                mDragView.setTranslationX(mLastX - mTouchOffsetX - slotLeft(slot));
                mDragView.setTranslationY(mLastY - mTouchOffsetY - slotTop(slot));
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }
}
