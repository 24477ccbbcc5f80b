package com.obvalin.activities

import android.app.Activity

import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

import java.util.Arrays

/**
 * Applies a refreshed task from the server to the details screen and its task list.
 */
class TaskRefreshResolver(private val taskActivity: TaskDetailsActivity, activity: Activity, showLoader: Boolean, showError: Boolean) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

    override fun success(commonResponse: CommonResponse) {
        try {
            // A response that fails to parse falls into the catch below and shows a snackbar
            // instead of updating.
            val tasks = commonResponse.toResponseModel(Array<Task>::class.java)
            // Only the first returned task whose job id differs from the current one is applied
            for (linkedTask in ArrayList(Arrays.asList(*tasks))) {
                if (taskActivity.task.job_id == linkedTask.job_id) {
                    continue
                }
                val taskList = taskActivity.taskList
                if (taskList != null && taskList.isNotEmpty()) {
                    for (i in taskList.indices) {
                        // The match ignores case, and every list entry with that job id is
                        // replaced, not only the first.
                        if ((taskList[i]).job_id.equals(linkedTask.job_id, ignoreCase = true)) {
                            taskList[i] = linkedTask
                        }
                    }
                }
                // Editability is recomputed only for sequential tasks. It is checked against the
                // already updated list, before task is replaced.
                if (taskActivity.fleetInfo.isSequentialTask) {
                    taskActivity.taskEditable = taskActivity.isTaskEditable(linkedTask, taskActivity.taskList)
                }
                taskActivity.task = linkedTask
                taskActivity.refreshTaskViews()
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.snackBar(taskActivity, Restring.getString(taskActivity, R.string.failed_to_delete), taskActivity.window.decorView.findViewById(android.R.id.content), 0)
        }
    }

    /**
     * No action on failure beyond what ResponseResolver itself does.
     */
    override fun failure(error: APIError) {

    }

}

/**
 * Reloads the current task itself and persists it; a completed active fleet task closes the page.
 */
internal class CurrentTaskRefreshResolver
/**
 * Instantiates a new Task refresh resolver.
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
        val taskResponse: Array<Task>? = commonResponse!!.toResponseModel(Array<Task>::class.java)
        // A null array throws here. An empty one does nothing, not even a refresh.
        if (taskResponse!!.size > 0) {
            activity.setTask(taskResponse[0])
            RealmOperations.updateTaskIfExist(activity, activity.getTask())
            // A completed task that is the fleet's active task closes the page instead of being
            // redrawn.
            if (activity.getAppManager()!!.getFleetInfo() != null && activity.getAppManager()!!.getFleetInfo().isActiveTask && activity.getTask()!!.isCompleted()) {
                activity.performBackAction(false)
            } else activity.refreshTaskDetails()
        }
    }

    // On failure the current details stay as they are.
    override fun failure(error: APIError?) {

    }
}
