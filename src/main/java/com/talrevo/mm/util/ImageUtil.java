/*
 * Loads images with Glide into views or into bitmaps, each request tied to the lifecycle of the
 * given context. Plain loads show the placeholder resource both while loading and on error. The
 * rounded variant crops to the view and rounds its corners, with an option to bypass both caches.
 * The original-size variant keeps full resolution for PhotoView zooming, and the bitmap variant
 * passes decoded bitmaps to a LoadBitmapListener together with their url.
 */
package com.talrevo.mm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import uk.co.senab.photoview.PhotoView;

/**
 * Image loading through Glide.
 */
public class ImageUtil {

    /**
     * Radius in dp; it is turned into pixels for each call through PixelUtil, so it follows the
     * screen density of the given context.
     */
    private static final float ROUNDED_CORNER_DP = 8f;

    public interface LoadBitmapListener {
        void onResourceReady(String url, Bitmap bitmap);

        void onResourceException(String url, String err);
    }

    public static void loadImage(Context context, String url, int placeholderRes, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    public static void loadImage(Context context, Uri uri, int placeholderRes, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /**
     * Center-cropped image with rounded corners; skipCache loads it fresh (neither memory nor disk cache),
     * e.g. after the picture behind the url was replaced.
     */
    public static void loadImageWithRoundedCorners(Context context, String url, int placeholderRes,
                                                   ImageView imageView, boolean skipCache) {
        // CenterCrop comes before RoundedCorners so the corners are cut on the cropped frame that
        // is shown; in the other order the rounded corners would be cropped away.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(PixelUtil.dp2Px(context, ROUNDED_CORNER_DP)))
                .placeholder(placeholderRes)
                .error(placeholderRes);
        if (skipCache) {
            // Both caches have to be skipped, since skipping only memory would still serve the old
            // copy from disk.
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Same as the rounded load with skipCache set to true.
     */
    public static void loadImageWithRoundedCornersAndNoCahce(Context context, String url, int placeholderRes,
                                                             ImageView imageView) {
        loadImageWithRoundedCorners(context, url, placeholderRes, imageView, true);
    }

    /** Full-resolution image for zooming. */
    public static void loadImageOriginalSize(Context context, String url, int placeholderRes, PhotoView photoView) {
        // SIZE_ORIGINAL decodes at the source's own dimensions rather than the view's size, and
        // dontTransform keeps the view's scale type from being applied, so PhotoView zooms into
        // the whole picture at the cost of more memory.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL).dontTransform())
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(photoView);
    }

    /** Decodes the image at url into a Bitmap and hands it to the listener on the main thread. */
    public static void loadBitmapAsync(Context context, final String url, final LoadBitmapListener listener) {
        // A CustomTarget built without a size asks Glide for the original dimensions.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        listener.onResourceReady(url, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The url is handed back so one listener can serve several requests and
                        // tell them apart.
                        listener.onResourceException(url, "load bitmap failed: " + url);
                    }

                    // Nothing is kept here that must be let go when Glide clears the request.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
