package com.obvalin.activities

import android.app.Activity
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class TaskUpdateResolver
/**
 * Instantiates a new Task update resolver.
 *
 * @param activity        the current activity reference
 * @param context         the context
 * @param progressVisible the flag for progressbar visibility
 * @param showError       the flag for showing an error
 */
(
        /**
         * The current activity reference
         */
        private val activity: TaskDetailsActivity, context: Activity?,
        progressVisible: Boolean?, showError: Boolean?):ResponseResolver<CommonResponse>(context, progressVisible, showError) {


    override fun success(commonResponse: CommonResponse?) {
        // A null or empty array leaves the current task unchanged, but the details are still
        // refreshed.
        val taskResponse: Array<Task>? = commonResponse!!.toResponseModel(Array<Task>::class.java)
        if (taskResponse != null && taskResponse.size > 0) {
            activity.setTask(taskResponse[0])
            RealmOperations.updateTaskIfExist(activity, activity.getTask())
            activity.setRefreshed(true)
        }
        activity.refreshTaskDetails()
    }

    // Failures are ignored, with no message and no refresh.
    override fun failure(error: APIError?) {

    }
}
