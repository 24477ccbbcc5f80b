/*
 * Applies a confirmed status change to the task screen. The task takes the selected status, is
 * flagged as updated and becomes the app's current task; then the screen either goes back or shows
 * the next step. Failures only show the error message.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.appdata.Constants
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

class TaskStatusResolver(private val taskActivity: TaskDetailsActivity, activity: Activity?, showLoader: Boolean?, private val selectedTaskStatus: Int) : ResponseResolver<CommonResponse>(activity, showLoader) {
    override fun success(commonResponse: CommonResponse) {
        taskActivity.task!!.job_status = selectedTaskStatus.toString()
        taskActivity.isJobUpdated = true
        taskActivity.appManager.currentTask = taskActivity.task!!
        // A pending back is checked first; completed or unassigned tasks also go back but mark the
        // activity to finish.
        if (taskActivity.isPendingBack) taskActivity.performBackAction(true, commonResponse.message, true) else if (taskActivity.task!!.isCompleted || taskActivity.task!!.taskStatus == Constants.TaskStatus.UNASSIGNED) {
            taskActivity.shouldFinishActivity = true
            taskActivity.performBackAction(true, commonResponse.message, true)
        } else taskActivity.showNextStep()
    }

    override fun failure(error: APIError) {
        Utils.snackBar(taskActivity, error.message)
    }
}
