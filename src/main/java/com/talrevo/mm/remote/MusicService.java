/*
 * Searches music for a room and uploads audio files. It does not implement RestService, so it
 * names RestService.REST_SERVER in full.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.FileUtil;
import com.talrevo.mm.util.OkHttpClientUtil;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MusicService {

	public static void queryHotMusicList(String keyWord, String roomId, int pageNo, RestRequestCallback callback) {
		// pageNo is turned into text; roomId and keyWord pass through as given.
		FormBody body = new FormBody.Builder()
				.add("roomId", roomId)
				.add("keyWord", keyWord)
				.add("pageNo", String.valueOf(pageNo))
				.build();
		OkHttpClientUtil.doPost(RestService.REST_SERVER + "music/search", body, callback);
	}

	public static void uploadMusic(String filePath, String title, String author, String groupName, String fileSize,
								   RestRequestCallback callback, ProgressRequestBody.Listener listener) {
		File file = new File(filePath);
		// The file part uses the file name and a media type from FileUtil.judgeTypeByPath,
		// followed by four text parts.
		MultipartBody uploadData = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("fileData", file.getName(),
						RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file))
				.addFormDataPart("title", title)
				.addFormDataPart("author", author)
				.addFormDataPart("groupName", groupName)
				.addFormDataPart("size", fileSize)
				.build();

		// fileSize is sent as the caller gives it, not measured from the file; listener is handed
		// to doPostWithProgress for upload progress.
		OkHttpClientUtil.doPostWithProgress(RestService.REST_SERVER + "music/uploadMusic", uploadData, null, callback, listener);
	}
}
