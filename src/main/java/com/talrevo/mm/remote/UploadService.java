/*
 * Uploads one local file as multipart form data to upload/uploadFile. It checks the URI path,
 * fails early through the callback when the path is empty, and otherwise pairs a type field with
 * the file part.
 */
package com.talrevo.mm.remote;

import android.net.Uri;

import com.talrevo.mm.util.FP;
import com.talrevo.mm.util.FileUtil;
import com.talrevo.mm.util.OkHttpClientUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadService implements RestService {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";

    /**
     * Uses uri.getPath() as a local filesystem path. An empty path calls onFailure with an
     * IOException and returns without any request.
     */
    public static void upload(Uri uri, String type, RestRequestCallback callback) {
        if (FP.empty(uri.getPath())) {
            callback.onFailure(new IOException("上传文件路径为空"));
            return;
        }
        File upload = new File(uri.getPath());


        MultipartBody.Builder mbb = new MultipartBody.Builder();
        mbb.setType(MultipartBody.FORM).addFormDataPart("type", type);

        // The media type is picked from the file name by FileUtil.judgeTypeByPath; the file
        // content is read by OkHttp when the body is written.
        RequestBody fileBody = RequestBody.create(FileUtil.judgeTypeByPath(upload.getName()), upload);
        // The file part is named fileData and carries the file's own name as its filename.
        mbb.addFormDataPart("fileData", upload.getName(), fileBody);

        MultipartBody multipartBody = mbb.build();

        OkHttpClientUtil.doPost(REST_SERVER + "upload/uploadFile", multipartBody, callback);

    }
}
