/*
 * Reports a signature file upload's result. Success passes the URL and uniqueId to the activity.
 * Failure decreases the hit count, then either caches the upload or re-enables and hides the
 * signature view.
 */
package com.obvalin.activities

import android.view.View

import com.obvalin.listener.AWSUploadListener

class SignatureUploadListener(private val taskActivity: TaskDetailsActivity, private val uniqueId: String) : AWSUploadListener {

    override fun onUploaded(url: String) {
        taskActivity.onSignatureUploaded(url, uniqueId)
    }

    override fun onError(message: String) {
        taskActivity.decreaseHitCount(uniqueId)
        if (taskActivity.appManager.isCachingRequiredForTask(taskActivity)) {
            taskActivity.cacheSignatureUpload()
        } else {
            taskActivity.signatureView.isEnabled = true
            taskActivity.signatureView.isClickable = true
            taskActivity.signatureView.visibility = View.GONE
        }
    }
}
