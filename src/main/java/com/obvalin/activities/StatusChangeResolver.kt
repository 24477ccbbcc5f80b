/*
 * Handles the server reply to a task status change. Every reply first clears the activity's
 * updating flag. On success, two status codes return early: pickup incomplete offers a file upload
 * for the returned job id, and task deleted closes the page. Any other success writes the new
 * status to the tasks, then either starts a follow-up status change or reports the change as done.
 * On failure, the task is refreshed, and a network error is either retried or shown.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.JobEarningsReport
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

/**
 * Job status change response resolver.
 *
 * @see ResponseResolver
 */
internal class StatusChangeResolver
/**
 * Instantiates a new Status change resolver.
 *
 * @param activity        the current activity reference
 * @param context         the context
 * @param intendedStatus  the intended status
 * @param isOnline        the flag for online status change
 */
(
        /**
         * The current activity reference
         */
        val activity: TaskDetailsActivity, context: Activity?,
        /**
         * The intended status to update.
         */
        val intendedStatus: Int,
        /**
         * The flag for online status change.
         */
        val isOnline: Boolean): ResponseResolver<CommonResponse>(context){

    override fun success(commonResponse: CommonResponse?) {
        activity.setUpdating(false)
        // Both special codes return before any task status is written.
        if (Codes.StatusCode.get(commonResponse!!.getStatus()) == Codes.StatusCode.PICK_UP_INCOMPLETE) {// Pickup incomplete: offer to upload files for the returned job
            val universalResponse: UniversalPojo? = commonResponse.toResponseModel(UniversalPojo::class.java)
            val jobId: String? = universalResponse!!.getJob_id()
            // Without a job id nothing is shown, and the reply is dropped with the updating flag
            // already cleared.
            if (jobId == null) {
                return
            }
            val message: String = Restring.getString(activity, R.string.pci_document) + " " + Restring.getString(activity, R.string.filter_text)
            OptionsDialog.Builder(activity)
                    .message(message)
                    .positiveButton(R.string.gallery)
                    .negativeButton(R.string.can_not_be_empty)
                    .listener(JobFileOptionsListener(this, jobId))
                    .build().show()
            return
        } else if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
            Utils.snackBar(activity, commonResponse.getMessage(), 0)
            activity.setTaskDeleted(true)
            activity.performBackAction(true)
            return
        }
        if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {// Retrieve earnings if successful
            activity.setEarningsReport(commonResponse.toResponseModel(JobEarningsReport::class.java))
        }
        // Accepting or declining applies to every task the activity holds, and each is persisted.
        // getTasks must not be null here, or the !! throws.
        if (intendedStatus == Constants.TaskStatus.ACCEPTED.value || intendedStatus == Constants.TaskStatus.DECLINED.value) {
            for (task in activity.getTasks()!!) {
                task.setJob_status("" + intendedStatus)
                RealmOperations.updateTaskIfExist(activity, task)
            }
        }
        // Only a count of exactly two tasks sets the refreshed flag; any other count leaves it
        // unchanged.
        if (activity.getTasks() != null && activity.getTasks()!!.size == 2) {
            activity.setRefreshed(true)
        }
        // The status is stored as a string, so an intendedStatus of 2 becomes "2".
        activity.getTask()!!.setJob_status("" + intendedStatus)
        // An on-demand fleet with a non-taxi task that is not locked, an activity that is not
        // blocked, and a task whose next status is start chains another status change at once,
        // with an empty reason.
        if (activity.getFleetInfo() != null
                && activity.getFleetInfo()!!.isOnDemand() && !activity.getTask()!!.isTaxiTask() && !activity.isTaskLocked(activity.getTask()) && (!activity.isBlocked()) && activity.getTask()!!.isNextStatusIsStart()) {
            activity.performChangeTaskStatus(true, "", false)
        } else {
            activity.onStatusChanged(intendedStatus, isOnline)
        }
    }

    override fun failure(error: APIError?) {
        activity.setUpdating(false)
        // This refresh runs before the error is looked at, so it happens for every failure.
        activity.runOnUiThread(RefreshTaskRunnable(this))
        // The error must not be null. Only network errors can be retried, and only when the app
        // manager says caching is needed.
        if (Codes.StatusCode.get(error!!.getStatusCode()) === Codes.StatusCode.NETWORK_ERROR) {
            //In case of caching status change if required
            if (activity.getAppManager()!!.isCachingRequiredForTask(activity)) {
                activity.runOnUiThread(RetryStatusChangeRunnable(this))
            } else {
                Utils.snackBar(activity, error.getMessage(), 0)
            }
        } else {
            Utils.snackBar(activity, error.getMessage(), 0)
        }
    }


}
