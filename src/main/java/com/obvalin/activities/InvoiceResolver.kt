/*
 * Handles the invoice fetch for the current task. A response carrying invoice HTML is stored as
 * the task's extras before moving on to nextTask. A failure skips the invoice by adopting nextTask
 * directly and showing the next step.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.model.Extras
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class InvoiceResolver(private val taskActivity: TaskDetailsActivity, activity: Activity?, showLoader: Boolean?, showError: Boolean?, private val nextTask: Task?) : ResponseResolver<CommonResponse?>(activity, showLoader, showError) {
    public override fun success(commonResponse: CommonResponse?) {
        val extras: Extras = commonResponse!!.toResponseModel(Extras::class.java)
        if (extras.invoice_html != null) {
            taskActivity.getTask()!!.fields.extras = extras
            taskActivity.handleNextTask(nextTask)
        } else {
            // With no HTML, the invoice is blanked, and only a task without a delivery leads back
            // out; otherwise nothing further happens here.
            taskActivity.getTask()!!.fields.extras.invoice = ""
            if (!taskActivity.getTask()!!.hasDelivery()) taskActivity.performBackAction(true)
        }
    }

    public override fun failure(error: APIError?) {
        taskActivity.task = nextTask
        taskActivity.showNextStep()
    }
}
