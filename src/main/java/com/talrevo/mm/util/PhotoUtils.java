package com.talrevo.mm.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.luck.picture.lib.PictureMimeType;
import com.luck.picture.lib.PictureSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, and hands the result to the listener as
 * a file Uri (a JPEG in the app's cache, scaled down to the width the caller passes to onActivityResult).
 * The host forwards its onActivityResult here: request code 2 is the camera, 4 the gallery.
 * selectMultiPicture opens the picture selector for several images; its result (request code 50000) is
 * read by the caller itself.
 */
public class PhotoUtils {

    private static final String TAG = "PhotoUtils";

    public static final int REQUEST_TAKE_PICTURE = 2;
    public static final int REQUEST_SELECT_PICTURE = 4;
    public static final int REQUEST_SELECT_MULTI_PICTURE = 50000;

    private static final int JPEG_QUALITY = 90;

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }

    private final OnPhotoResultListener listener;
    /** Where the camera writes the photo being taken. */
    private Uri captureUri;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    public void takePicture(Activity activity) {
        activity.startActivityForResult(buildCaptureIntent(activity), REQUEST_TAKE_PICTURE);
    }

    public void takePicture(Fragment fragment) {
        fragment.startActivityForResult(buildCaptureIntent(fragment.getActivity()), REQUEST_TAKE_PICTURE);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * Opens the picture selector for at most max images; PictureSelector.obtainMultipleResult reads
     * what was picked (as files) from the result.
     */
    public void selectMultiPicture(Activity activity, int max) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(max)
                .forResult(REQUEST_SELECT_MULTI_PICTURE);
    }

    /**
     * Handles the camera and gallery results; size is the largest width in pixels of the image handed
     * to the listener.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int size) {
        if (requestCode != REQUEST_TAKE_PICTURE && requestCode != REQUEST_SELECT_PICTURE) {
            return;
        }
        Uri source = requestCode == REQUEST_TAKE_PICTURE ? captureUri : (data != null ? data.getData() : null);
        if (resultCode != Activity.RESULT_OK || source == null) {
            releaseCapture(activity);
            listener.onPhotoCancel();
            return;
        }
        File output;
        try {
            output = saveScaled(activity, source, size);
        } catch (IOException e) {
            Log.e(TAG, "cannot read picture " + source, e);
            releaseCapture(activity);
            listener.onPhotoCancel();
            return;
        }
        releaseCapture(activity);
        listener.onPhotoResult(Uri.fromFile(output));
    }

    private Intent buildCaptureIntent(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "capture_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        captureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** The camera's copy in the media store is only a hand-over: it goes once the photo was read. */
    private void releaseCapture(Context context) {
        if (captureUri != null) {
            context.getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }

    private static File saveScaled(Context context, Uri source, int maxWidth) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("no stream for " + source);
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxWidth > 0 && bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        in = context.getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth())));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
