/*
 * Handles the server reply for inserting a new signature. Both outcomes first decrease the hit
 * count for uniqueId. Success stores the returned inserted id, updates the signature image, saves
 * the current task, marks it changed and hides progress. Failure either caches the upload or hides
 * the progress and signature views, then checks whether the job was removed.
 */
package com.obvalin.activities

import android.app.Activity
import android.view.View

import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Log

class SignatureInsertResolver(private val taskActivity: TaskDetailsActivity, activity: Activity, showLoader: Boolean, showError: Boolean, private val uniqueId: String) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

    override fun success(commonResponse: CommonResponse) {
        taskActivity.decreaseHitCount(uniqueId)
        val universalPojo = commonResponse.toResponseModel(UniversalPojo::class.java)
        // signatureId must be set before updateSignatureImage, which receives it.
        taskActivity.signatureId = universalPojo.insertedID
        Log.e("Signature Inserted Id", "" + taskActivity.signatureId)
        taskActivity.updateSignatureImage(taskActivity.signatureId)
        taskActivity.itemAdded("signature_image_added")
        taskActivity.appManager.setCurrentTask(taskActivity.task)
        taskActivity.taskChanged = true
        taskActivity.progressView.visibility = View.GONE
    }

    override fun failure(error: APIError) {
        taskActivity.decreaseHitCount(uniqueId)
        // The reply's status code is passed to the caching check.
        if (taskActivity.appManager.isCachingRequiredForTask(taskActivity, error.statusCode)) {
            taskActivity.cacheSignatureUpload()
        } else {
            taskActivity.progressView.visibility = View.GONE
            // After a failure, the signature view is hidden but left clickable.
            taskActivity.signatureView.visibility = View.GONE
            taskActivity.signatureView.isClickable = true
        }
        // This runs whether or not the upload was cached. A null parsed model skips the check.
        val universalPojo = error.toResponseModel(UniversalPojo::class.java)
        if (universalPojo != null && universalPojo.isJobRemoved) {
            taskActivity.onTaskDeleted(error.message)
        }
    }
}
