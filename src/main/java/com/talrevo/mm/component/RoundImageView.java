/*
 * Draws an image clipped to a rounded rectangle. The corner radius is kept in dp and converted to
 * pixels on each draw. onLayout caches the view's size, and onDraw uses it to build the clip path
 * before the normal image drawing runs. Views too small for the radius are drawn unclipped.
 */
package com.talrevo.mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.talrevo.mm.util.DimensionUtil;

public class RoundImageView extends AppCompatImageView {
    /**
     * Radius in dp; onDraw converts it to pixels through DimensionUtil.dpToPx.
     */
    private int corner = 6;
    float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, int corner) {
        this(context, null);
        // Set after delegation because the chained constructors leave the default of 6.
        this.corner = corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Path clipping is not supported on hardware-accelerated canvases below API 18, so older
        // devices render this view in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw, which runs after layout and builds the path from these values.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // clip the drawing to a rectangle with rounded corners
        int c = (int) DimensionUtil.dpToPx(getContext(), corner);

        // Clipping needs both sides longer than the radius; with c = 12 px, a 10 px tall view
        // skips clipping and draws square.
        if (width > c && height > c) {
            Path path = new Path();
            path.moveTo(c, 0);
            path.lineTo(width - c, 0);
            // Each quadTo uses the true corner as its control point, giving a curved corner rather
            // than an exact circular arc.
            path.quadTo(width, 0, width, c);
            path.lineTo(width, height - c);
            path.quadTo(width, height, width - c, height);
            path.lineTo(c, height);
            path.quadTo(0, height, 0, height - c);
            path.lineTo(0, c);
            path.quadTo(0, 0, c, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
