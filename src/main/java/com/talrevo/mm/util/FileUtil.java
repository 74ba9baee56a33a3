package com.talrevo.mm.util;

import com.talrevo.mm.app.VactorApplication;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;

public class FileUtil {

    private static final String GIFT_DIR = "gift";

    /** Media type of an upload, guessed from the file name's extension. */
    public static MediaType judgeTypeByPath(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        if (type == null) {
            type = "application/octet-stream";
        }
        return MediaType.parse(type);
    }

    /** Folder (ending in a separator) where gift and dice images are kept under their MD5 names. */
    public static String getAppStorageLocalGiftPath() {
        File dir = VactorApplication.getInstance().getExternalFilesDir(GIFT_DIR);
        if (dir == null) {
            dir = new File(VactorApplication.getInstance().getFilesDir(), GIFT_DIR);
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
