/*
 * Handles a pick from a failure-reason list on the task screen. A checked item becomes the
 * activity's failureReason; then either the slider flow submits it straight away, or the chosen
 * status is applied. Cancelling logs an analytics event carrying the next negative status label
 * and resets the status selection.
 */
package com.obvalin.activities

import android.os.Bundle
import com.obvalin.appdata.Restring
import com.obvalin.listener.OnItemCheckedListener

class FailureReasonListener(private val taskActivity: TaskDetailsActivity, private val isSlider: Boolean, private val selectedTaskStatus: Int) : OnItemCheckedListener {
    override fun onCancel() {
        val bundle = Bundle()
        bundle.putString("status", Restring.getString(taskActivity, taskActivity.getTask()!!.nextNegativeStatus.passiveResourceId))
        taskActivity.appManager.logFirebaseEvent("task_failed_reason_cancelled", bundle)
        taskActivity.resetStatusSelection()
    }

    override fun onItemChecked(position: Int, item: String) {
        taskActivity.failureReason = item
        // The slider path sends a failed update with the reason; the other path passes true and
        // the status captured at construction.
        if (isSlider) {
            val params = Bundle()
            params.putString("status", Restring.getString(taskActivity, taskActivity.getTask()!!.nextNegativeStatus.passiveResourceId))
            taskActivity.appManager.logFirebaseEvent("task_failed_reason_submitted", params)
            taskActivity.updateTaskStatus(false, taskActivity.failureReason)
        } else taskActivity.changeTaskStatus(true, selectedTaskStatus)
    }
}
