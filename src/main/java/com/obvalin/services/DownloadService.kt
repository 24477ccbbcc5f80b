package com.obvalin.services

import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import com.obvalin.appdata.Constants
import com.obvalin.utility.Log
import com.obvalin.utility.Utils
import java.io.File

/**
 * Hands a file download to DownloadManager. The file is saved as `<jobId><extension>` in the
 * folder of its [Constants.FileType] (see [getDownloadFolder]); DownloadManager broadcasts
 * ACTION_DOWNLOAD_COMPLETE when it is there.
 */
class DownloadService : Service() {

    private val TAG = DownloadService::class.java.simpleName

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            val url = intent?.getStringExtra(EXTRA_URL)
            val type = intent?.getStringExtra(EXTRA_DOWNLOAD_TYPE)
            val jobId = intent?.getStringExtra(EXTRA_JOB_ID)
            if (url != null && type != null && jobId != null) download(url, Constants.FileType.valueOf(type), jobId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The download goes on in DownloadManager, so nothing is left for this service to do.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun download(url: String, type: Constants.FileType, jobId: String) {
        val file = File(Utils.getDirectory(type), jobId + type.extension)
        // An older copy is replaced; DownloadManager would otherwise save under another name.
        if (file.exists()) file.delete()
        val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(file.name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file))
        val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        Log.i(TAG, "download $downloadId: $url -> ${file.absolutePath}")
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_DOWNLOAD_TYPE = "download_type"
        private const val EXTRA_JOB_ID = "job_id"

        /**
         * The intent that starts a download of url for the job.
         */
        @JvmStatic
        fun getDownloadIntent(context: Context, url: String, downloadType: Constants.FileType, jobId: String): Intent {
            return Intent(context, DownloadService::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_DOWNLOAD_TYPE, downloadType.name)
                    .putExtra(EXTRA_JOB_ID, jobId)
        }

        /**
         * Folder of downloads of this type, relative to the external storage directory and starting
         * with a separator (e.g. "/Express Agent/Documents").
         */
        @JvmStatic
        fun getDownloadFolder(downloadType: Constants.FileType): String {
            return Utils.getDirectory(downloadType).absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath)
        }
    }
}
