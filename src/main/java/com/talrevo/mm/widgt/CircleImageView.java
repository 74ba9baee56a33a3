/*
 * Draws the ImageView's normal content into an offscreen layer, erases everything outside the
 * largest circle centered in the view, then strokes the border ring on top. Border width and color
 * come from the civ_border_width and civ_border_color attributes or from the setters, which redraw
 * only when the value changes.
 */
package com.talrevo.mm.widgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.talrevo.mm.R;

/**
 * ImageView that shows its picture cropped to a circle (center-crop), with an optional ring of
 * borderWidth pixels in borderColor drawn over the edge. Any drawable works (Glide bitmaps,
 * placeholders, cross-fades), because the circle is cut out of whatever the ImageView draws.
 */
public class CircleImageView extends AppCompatImageView {

    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset before each use.
     */
    private final Path mOutsidePath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
            mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE);
            a.recycle();
        }
        setScaleType(ScaleType.CENTER_CROP);
        // CLEAR makes the covered pixels transparent; this cuts holes only in the saved layer,
        // because that is where the drawing happens.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == mBorderWidth) {
            return;
        }
        mBorderWidth = borderWidth;
        invalidate();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == mBorderColor) {
            return;
        }
        mBorderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        // The shorter side sets the size: a 200 by 120 view gets radius 60 around (100, 60),
        // leaving the side strips transparent.
        float radius = Math.min(width, height) / 2f;

        // Draw the picture in its own layer, then clear everything outside the circle.
        int save = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        mOutsidePath.reset();
        mOutsidePath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The inverse fill covers everything outside the circle, so this draw erases the corners
        // and not the picture.
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mOutsidePath, mClearPaint);
        // Composites the cut layer onto the real canvas; without the layer, the clear would also
        // erase whatever lies behind the view.
        canvas.restoreToCount(save);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centered on its path, so the radius shrinks by half the width to keep
            // the ring inside the view: width 4 on radius 60 draws at 58, covering 56 to 60.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
