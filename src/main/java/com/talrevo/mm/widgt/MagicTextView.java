/*
 * Draws outlined text by rendering the TextView's own Layout twice. onDraw switches the shared
 * TextPaint to a rounded stroke in the outline color and draws the layout at the place TextView
 * would put it. It then restores the paint and lets the normal TextView drawing fill the glyphs on
 * top. verticalOffset repeats TextView's vertical gravity placement so that the two passes line
 * up.
 */
package com.talrevo.mm.widgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.talrevo.mm.R;

/**
 * TextView whose text is outlined: the glyphs are first drawn as a stroke of mtv_strokeWidth in
 * mtv_strokeColor, then filled with the normal text color on top (used for the "X N" gift count).
 */
public class MagicTextView extends AppCompatTextView {

    /**
     * Outline thickness in pixels; a value of 0 or less turns the outline pass off.
     */
    private float mStrokeWidth;
    private int mStrokeColor;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2dp converted to pixels for this display; it is used when there are no attrs and when
        // the attribute is absent.
        float defaultStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mStrokeWidth = defaultStroke;
        mStrokeColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView, defStyleAttr, 0);
            mStrokeWidth = a.getDimension(R.styleable.MagicTextView_mtv_strokeWidth, defaultStroke);
            mStrokeColor = a.getColor(R.styleable.MagicTextView_mtv_strokeColor, Color.WHITE);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (mStrokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            // This paint is the one TextView fills with, so every property changed below is saved
            // here and put back before super.onDraw.
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            float strokeWidth = paint.getStrokeWidth();
            Paint.Join join = paint.getStrokeJoin();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            // Round joins keep the corners of thick strokes from turning into sharp spikes.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(mStrokeColor);

            canvas.save();
            // Places the layout the way TextView does: compound padding on the left, and extended
            // top padding plus the gravity offset on top.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();

            paint.setStyle(style);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(join);
            paint.setColor(color);
        }
        // The fill pass runs after the stroke, so it covers the inner half of the outline.
        super.onDraw(canvas);
    }

    /** Where TextView puts the text block inside its box for the vertical gravity. */
    private int verticalOffset(Layout layout) {
        // Any vertical gravity other than TOP and BOTTOM, such as CENTER_VERTICAL, falls through
        // to the centered case.
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.TOP) {
            return 0;
        }
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        // For a 100px box with 40px of text, BOTTOM gives 60 and centering gives 30; text as tall
        // as the box or taller gives 0.
        if (textHeight >= boxHeight) {
            return 0;
        }
        return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) / 2;
    }
}
