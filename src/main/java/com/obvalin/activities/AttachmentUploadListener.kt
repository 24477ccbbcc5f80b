/*
 * Reports one attachment upload's result to the task screen. Success passes the URL and uniqueId
 * on, while failure either caches the upload or hides progress and shows the message.
 */
package com.obvalin.activities

import android.view.View

import com.obvalin.listener.AWSUploadListener
import com.obvalin.utility.Utils

class AttachmentUploadListener(private val taskActivity: TaskDetailsActivity, private val uniqueId: String) : AWSUploadListener {

    override fun onUploaded(url: String) {
        taskActivity.onAttachmentUploaded(url, uniqueId)
    }

    override fun onError(message: String) {
        // The hit count for uniqueId drops on every failure, whichever branch follows.
        taskActivity.decreaseHitCount(uniqueId)
        if (taskActivity.appManager.isCachingRequiredForTask(taskActivity)) {
            taskActivity.cacheAttachmentUpload()
        } else {
            taskActivity.progressView.visibility = View.GONE
            Utils.snackBar(taskActivity, message)
        }
    }
}
