/*
 * Draws one dot per ViewPager page, centered in the view, plus a filled dot that slides between
 * them. setViewPager registers the view as a page change listener and as a DataSetObserver on the
 * pager's adapter, after removing both from the previous pager. onPageScrolled feeds mCurrentPage
 * and mPageOffset, which onDraw turns into the filled dot's position. onPageSelected moves the dot
 * only while the pager is idle, and the observer resets it when the adapter's data changes.
 * onMeasure sizes the row for the page count of the pager's current adapter.
 */
package com.talrevo.mm.widgt.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talrevo.mm.R;

/**
 * A row of dots, one per page of a ViewPager, centred in the view. The filled dot follows the
 * pager while it is dragged and settles on the current page. Page count changes of the adapter
 * are picked up.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Paint for the unselected dots; mFillPaint draws the moving dot over them.
     */
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    /**
     * Space between the edges of neighbouring dots, not between their centers.
     */
    private float mGap;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCurrentPage;
    private float mPageOffset;
    /**
     * Latest scroll state reported by the pager, read by onPageSelected.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mViewPager != null) {
                // After a data change the dot snaps to the pager's current item with no offset,
                // and the new layout pass picks up the new count.
                mCurrentPage = mViewPager.getCurrentItem();
                mPageOffset = 0;
            }
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Defaults of 3dp radius and 6dp gap, converted to pixels with the display density; XML
        // attributes override them.
        float radius = 3 * density;
        float gap = 6 * density;
        // White with an alpha of 0x66 out of 0xFF, so the unselected dots are translucent.
        int pageColor = 0x66FFFFFF;
        int fillColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyleAttr, 0);
            radius = a.getDimension(R.styleable.CirclePageIndicator_cpi_radius, radius);
            gap = a.getDimension(R.styleable.CirclePageIndicator_cpi_gap, gap);
            pageColor = a.getColor(R.styleable.CirclePageIndicator_cpi_pageColor, pageColor);
            fillColor = a.getColor(R.styleable.CirclePageIndicator_cpi_fillColor, fillColor);
            a.recycle();
        }
        mRadius = radius;
        mGap = gap;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(pageColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(fillColor);
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the same pager again does nothing, so the listener is never added twice.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // The observer is removed from mAdapter, the adapter it was registered on, which may
        // differ from the old pager's current adapter.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            mAdapter = viewPager.getAdapter();
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mDataSetObserver);
            }
            mCurrentPage = viewPager.getCurrentItem();
        }
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0: onDraw draws nothing, and onMeasure asks for
        // padding width only.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 4 pages, a 3px radius and a 6px gap the width is 4*6 + 3*6 = 42px plus padding;
        // max(count - 1, 0) keeps the gap term from going negative at 0 pages.
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(count - 1, 0) * mGap);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centered in the content box and firstX is the first dot's center: for a width
        // of 100, no padding and a rowWidth of 42, firstX = 29 + 3 = 32.
        float firstX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, cy, mRadius, mPagePaint);
        }
        // Clamped so that a page index left over from a larger adapter still lands on the last
        // dot.
        int page = Math.min(mCurrentPage, count - 1);
        // The offset moves the dot part of a step: page 1, offset 0.5 and step 12 put it at firstX
        // + 18.
        canvas.drawCircle(firstX + (page + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left side of the scroll, and positionOffset is the fraction
        // from 0 to 1 moved toward the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // while the pager still moves, onPageScrolled keeps the dot in step
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only stored here; onPageSelected reads it to decide whether to move the dot.
        mScrollState = state;
    }
}
