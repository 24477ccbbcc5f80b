/*
 * Takes the result of sending a status update before switching to nextTask. Success applies
 * intendedStatus via performStatusChange. On failure, the same call is retried when shouldRetry
 * allows; otherwise nextTask is saved locally and reported as saved offline.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/* Handles the response of the next task's status update */
class NextTaskStatusResolver(private val taskActivity: TaskDetailsActivity, activity: Activity?, showLoader: Boolean?, private val intendedStatus: Int, private val nextTask: Task?) : ResponseResolver<CommonResponse?>(activity, showLoader) {
    public override fun success(commonResponse: CommonResponse?) {
        taskActivity.performStatusChange(intendedStatus, nextTask)
    }

    public override fun failure(error: APIError?) {
        // shouldRetry decides from the intended status and nextTask; when it declines, the change
        // is kept locally instead.
        if (taskActivity.shouldRetry(intendedStatus, nextTask)) {
            taskActivity.performStatusChange(intendedStatus, nextTask)
        } else {
            RealmOperations.updateTaskIfExist(taskActivity, nextTask)
            taskActivity.onTaskSavedOffline(nextTask)
        }
    }
}
