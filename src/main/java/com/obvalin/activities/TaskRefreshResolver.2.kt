package com.obvalin.activities

import android.app.Activity
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class TaskRefreshResolver
/**
 * Instantiates a new Task refresh resolver.
 *
 * @param activity        the current activity reference
 * @param context         the context
 * @param progressVisible the flag for progressbar visibility
 * @param progressCancel  the flag for progressbar cancel option
 */
(
        /**
         * The current activity reference
         */
        private val activity: TaskDetailsActivity, context: Activity?,
        progressVisible: Boolean?, progressCancel: Boolean?):ResponseResolver<CommonResponse>(context, progressVisible, progressCancel) {
    override fun success(commonResponse: CommonResponse?) {
        val taskResponse: Array<Task>? = commonResponse!!.toResponseModel(Array<Task>::class.java)
        // A null array throws here. An empty one does nothing, not even a refresh.
        if (taskResponse!!.size > 0) {
            activity.setTask(taskResponse[0])
            RealmOperations.updateTaskIfExist(activity, activity.getTask())
            // A completed task that is the fleet's active task closes the page instead of being
            // redrawn.
            if (activity.getFleetTask()!!.getFleetInfo() != null && activity.getActiveFleetTask()!!.getFleetInfo().isActiveTask && activity.getTask()!!.isCompleted()) {
                activity.performBackAction(false)
            } else activity.refreshTaskDetails()
        }
    }

    // On failure the current details stay as they are.
    override fun failure(error: APIError?) {

    }
}
