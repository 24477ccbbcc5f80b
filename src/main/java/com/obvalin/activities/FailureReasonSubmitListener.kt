/*
 * Submit handler for a free-text failure-reason dialog. Blank input flags an error on the field
 * and keeps the dialog open. Otherwise the keyboard is hidden, the trimmed text becomes
 * failureReason and follows the same slider or status-change paths as FailureReasonListener, and
 * then the dialog closes.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.utility.Utils

internal class FailureReasonSubmitListener(private val taskActivity: TaskDetailsActivity, private val input: EditText, private val isSlider: Boolean, private val selectedTaskStatus: Int, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The predicate trims spaces and control characters, so input made only of whitespace
        // counts as empty.
        if (input.text.toString().trim { it <= ' ' }.isEmpty()) input.error = Restring.getString(taskActivity, R.string.personal_address) else {
            Utils.hideSoftKeyboard(taskActivity, input)
            taskActivity.failureReason = input.text.toString().trim()
            if (isSlider) {
                val params = Bundle()
                params.putString("status", Restring.getString(taskActivity, taskActivity.getTask()!!.nextNegativeStatus.passiveResourceId))
                taskActivity.appManager.logFirebaseEvent("task_failed_reason_submitted", params)
                taskActivity.updateTaskStatus(false, taskActivity.failureReason)
            } else taskActivity.changeTaskStatus(true, selectedTaskStatus)
            dialog.dismiss()
        }
    }
}
