/*
 * Opens the current task's PDF in the download folder when a download-complete broadcast arrives.
 */
package com.obvalin.activities

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment

import com.obvalin.utility.FileUtils
import com.obvalin.utility.Log

import java.io.File

class DownloadReceiver(private val taskActivity: TaskDetailsActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.e(taskActivity.logTag, "Receiver Called")
            // -1 is the value used when the extra is absent. Any other id opens the file, even one
            // for another download.
            if (downloadId != -1L) {
                // No separator is added between the storage root and downloadFolder. The file name
                // is job_id plus ".pdf".
                FileUtils.getInstance().openFile(taskActivity, File(Environment.getExternalStorageDirectory().toString() + taskActivity.downloadFolder + File.separator + taskActivity.task.job_id + ".pdf"))
            }
        } catch (ex: Exception) {
            // Failures, such as a missing file, are only printed.
            ex.printStackTrace()
        }
    }

}
