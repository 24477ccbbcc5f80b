/*
 * Handles the server reply for updating an existing signature. Success works like the insert
 * resolver, but it also writes the task to Realm when a stored copy exists. It does not set
 * taskChanged or hide progress. Failure may cache the upload, then always re-enables and hides the
 * signature view and hides progress.
 */
package com.obvalin.activities

import android.app.Activity
import android.view.View

import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class SignatureUpdateResolver(private val taskActivity: TaskDetailsActivity, activity: Activity, showLoader: Boolean, showError: Boolean, private val uniqueId: String) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {
    override fun success(commonResponse: CommonResponse) {
        taskActivity.decreaseHitCount(uniqueId)
        val universalPojo = commonResponse.toResponseModel(UniversalPojo::class.java)
        taskActivity.signatureId = universalPojo.insertedID
        taskActivity.updateSignatureImage(taskActivity.signatureId)
        taskActivity.itemAdded("signature_image_updated")
        taskActivity.appManager.setCurrentTask(taskActivity.task)
        // This runs after setCurrentTask, on the same task object.
        RealmOperations.updateTaskIfExist(taskActivity, taskActivity.task)
    }

    override fun failure(error: APIError) {
        taskActivity.decreaseHitCount(uniqueId)
        if (taskActivity.appManager.isCachingRequiredForTask(taskActivity, error.statusCode))
            taskActivity.cacheSignatureUpload()
        // Unlike in the insert resolver, these resets run even when the upload was cached.
        taskActivity.signatureView.isEnabled = true
        taskActivity.progressView.visibility = View.GONE
        taskActivity.signatureView.visibility = View.GONE
    }
}
