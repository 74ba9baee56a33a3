/*
 * Small stand-in for PictureSelector (com.luck.picture.lib), not the library itself.
 * Written from the project's calls: ProfilePresenter reads the result of request 50000 with
 * obtainMultipleResult(data) and uploads each item's `path` as a file. The picker is opened
 * with create(activity).openGallery(PictureMimeType.ofImage()).maxSelectNum(n).forResult(code)
 * (for util/PhotoUtils.selectMultiPicture).
 *
 * Plain stand-in: instead of the library's own gallery it opens the system picker
 * (ACTION_GET_CONTENT for images, several allowed). The picked items come back as content or
 * file URIs; obtainMultipleResult copies content into files under the app's cache
 * (cache/picture_selector) so each LocalMedia.path is a readable file, and keeps at most the
 * maxSelectNum of the last request.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final String TAG = "PictureSelector";

    /** Set by create(): the app's context, to read the picked content when the result comes back. */
    private static Context appContext;
    /** maxSelectNum of the last request. */
    private static int maxSelectNum = Integer.MAX_VALUE;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel();
    }

    /** The picker request being built. */
    public final class PictureSelectionModel {
        private int max = Integer.MAX_VALUE;

        private PictureSelectionModel() {
        }

        public PictureSelectionModel maxSelectNum(int maxSelectNum) {
            this.max = maxSelectNum;
            return this;
        }

        /** Opens the system picker; the result reaches activity.onActivityResult(requestCode, ...). */
        public void forResult(int requestCode) {
            maxSelectNum = max;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The pictures picked, as files; empty when nothing was picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && result.size() < maxSelectNum; i++) {
            String path = toFilePath(uris.get(i), i);
            if (path != null) result.add(new LocalMedia(path));
        }
        return result;
    }

    private static String toFilePath(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + index + "_" + displayName(uri));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read picked picture " + uri, e);
            target.delete();
            return null;
        }
    }

    private static String displayName(Uri uri) {
        String name = null;
        try (Cursor c = appContext.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException ignored) {
            // no name from the provider
        }
        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "picture.jpg";
        return name.replace('/', '_');
    }
}
