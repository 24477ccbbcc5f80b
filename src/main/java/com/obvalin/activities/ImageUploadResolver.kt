/*
 * Handles the server reply that records an uploaded image. Success writes the returned id and an
 * uploaded event into the image at position. It then rebuilds the history entry at historyPosition
 * from that image, refreshes the list and marks the task changed. Failure caches or removes the
 * same two entries, then checks whether the job was removed.
 */
package com.obvalin.activities

import android.app.Activity

import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

class ImageUploadResolver(private val taskActivity: TaskDetailsActivity, activity: Activity, showLoader: Boolean, showError: Boolean, private val position: Int, private val historyPosition: Int, private val path: String, private val caption: String) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {
    override fun success(commonResponse: CommonResponse) {
        val universalPojo = commonResponse.toResponseModel(UniversalPojo::class.java)
        // position and historyPosition must still point at this image's entries when the reply
        // arrives. The indexes are not rechecked.
        taskActivity.imageList[position].id = universalPojo.insertedID
        taskActivity.imageList[position].event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED
        // The history entry is rebuilt after the id and event are set, so it carries both.
        taskActivity.task.task_history[historyPosition] = taskActivity.imageList[position].toTaskHistory()
        taskActivity.imageAdapter.notifyDataSetChanged()
        taskActivity.itemAdded("image_added")
        taskActivity.taskChanged = true
        taskActivity.appManager.setCurrentTask(taskActivity.task)
    }

    override fun failure(error: APIError) {
        try {
            // The reply's status code is passed to the caching check.
            if (taskActivity.appManager.isCachingRequiredForTask(taskActivity, error.statusCode)) {
                taskActivity.cacheImageUpload(position, historyPosition, path, caption)
            } else {
                Utils.snackBar(taskActivity, Restring.getString(taskActivity, R.string.failed_to_parse_response),
                        taskActivity.window.decorView.findViewById(android.R.id.content), 2)
                // The image is removed before the history entry. If an index is stale, the
                // exception is caught below, and the later steps, including the job-removed check,
                // are skipped.
                taskActivity.imageList.removeAt(position)
                taskActivity.imageAdapter.notifyDataSetChanged()
                taskActivity.itemAdded("image_deleted")
                taskActivity.task.task_history.removeAt(historyPosition)
            }
            // This check runs after either branch, so a cached upload can still reach
            // onTaskDeleted with the error message.
            val universalPojo = error.toResponseModel(UniversalPojo::class.java)
            if (universalPojo != null && universalPojo.isJobRemoved) {
                taskActivity.onTaskDeleted(error.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
