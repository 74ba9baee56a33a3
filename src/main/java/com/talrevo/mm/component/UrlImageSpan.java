/*
 * Shows a remote image inside text, starting from a placeholder drawable. The first getDrawable
 * call starts a Glide bitmap load. When the bitmap arrives, it is scaled into a 20 dp square.
 * Reflection then writes it into ImageSpan's drawable field and clears DynamicDrawableSpan's
 * cached reference, so later lookups return the loaded image instead of the placeholder. Until
 * then, getDrawable returns the placeholder from the superclass.
 */
package com.talrevo.mm.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talrevo.mm.R;
import com.talrevo.mm.util.DimensionUtil;

import java.lang.reflect.Field;

public class UrlImageSpan extends ImageSpan {

    private String url;
    private Context context;
    /**
     * Becomes true only after both reflective writes succeed. While it is false, calls to
     * getDrawable start a load.
     */
    private boolean picShowed;
    /**
     * Once set, getDrawable returns it directly, without depending on the reflection.
     */
    private Drawable loadedDrawable;

    public UrlImageSpan(Context context, String url) {
        // The placeholder resource is drawn until the bitmap has loaded.
        super(context, R.drawable.image_place_hoder, ImageSpan.ALIGN_BASELINE);
        this.url = url;
        this.context = context;
    }

    @Override
    public Drawable getDrawable() {
        if (loadedDrawable != null) {
            return loadedDrawable;
        }
        if (!picShowed) {
            Glide.with(context).asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Resources resources = context.getResources();
                            Drawable drawable = new BitmapDrawable(resources, resource);
                            // Bounds are a fixed square whatever the bitmap's aspect ratio. For
                            // example, a 40×20 px bitmap on a 2× density screen becomes 40×40 px.
                            int emojiSize = (int) (DimensionUtil.dpToPx(context, 20));
                            drawable.setBounds(0, 0, emojiSize, emojiSize);
                            // Stored before the reflection step, so the loaded image is still
                            // returned even if a field lookup throws below.
                            loadedDrawable = drawable;
                            try {
                                // ImageSpan's drawable field is private, so setAccessible is
                                // needed to replace the placeholder in place.
                                Field field = ImageSpan.class.getDeclaredField("mDrawable");
                                field.setAccessible(true);
                                field.set(UrlImageSpan.this, drawable);
                                // 清除引用，下次调用getDrawable就能返回mDrawable了
                                field = DynamicDrawableSpan.class.getDeclaredField("mDrawableRef");
                                field.setAccessible(true);
                                field.set(UrlImageSpan.this, null);

                                picShowed = true;
                            } catch (IllegalAccessException ex) {
                                ex.printStackTrace();
                            } catch (NoSuchFieldException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // Until the load finishes and the fields are replaced, this returns the placeholder
        // drawable.
        return super.getDrawable();
    }
}
