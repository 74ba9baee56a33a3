/*
 * Downloads the file named by the "url" extra (the new version's APK, see VersionUtil and the
 * settings screen) into the app's external Download folder with FileDownloader, then opens the
 * package installer on it. Each start downloads one file and stops its own start id when done.
 */
package com.talrevo.mm.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.talrevo.mm.R
import com.talrevo.mm.util.CommonToast
import java.io.File

class DownloadService : Service() {

    companion object {
        private const val TAG = "DownloadService"
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Returns START_NOT_STICKY on every path, so if the process is killed mid-download the system
     * does not recreate the service to retry it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        val fileDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // A missing or empty url, or no shared storage (getExternalFilesDir returns null then),
        // ends this start at once.
        if (url.isNullOrEmpty() || fileDir == null) {
            Log.e(TAG, "nothing to download: url=$url, dir=$fileDir")
            // stopSelfResult stops the service only when startId is the newest start, so ending
            // this start cannot cut short a download begun by a later one.
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // The local name is the URL's last path segment, e.g. ".../files/app-v2.apk" gives
        // "app-v2.apk"; a URL with no path segment falls back to "download.apk".
        val file = File(fileDir, Uri.parse(url).lastPathSegment ?: "download.apk")
        // FileDownloader needs a context through setup before getImpl is used.
        FileDownloader.setup(applicationContext)
        FileDownloader.getImpl().create(url)
            .setPath(file.absolutePath)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    Log.i(TAG, "pending $url")
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    Log.i(TAG, "progress $soFarBytes/$totalBytes")
                }

                override fun completed(task: BaseDownloadTask?) {
                    Log.i(TAG, "completed " + file.absolutePath)
                    // Install runs before the stop, while this start still keeps the service
                    // alive.
                    install(file)
                    stopSelfResult(startId)
                }

                // A paused download is left as is and nothing is installed.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    stopSelfResult(startId)
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    Log.e(TAG, "download $url failed", e)
                    CommonToast.show(getString(R.string.screens_download_failure))
                    stopSelfResult(startId)
                }

                // The same file is already being downloaded by an earlier start.
                override fun warn(task: BaseDownloadTask?) {
                    stopSelfResult(startId)
                }
            })
            .start()
        return START_NOT_STICKY
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is required because the installer is started from a Service, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, APK_MIME_TYPE)
        startActivity(intent)
    }
}
