/*
 * On success, this announces the transaction fetch and starts DownloadService with the response
 * data, the activity's download type and the task's job id. Failures are ignored.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.services.DownloadService
import com.obvalin.utility.Utils

class TransactionResolver(private val taskActivity: TaskDetailsActivity, activity: Activity?, showLoader: Boolean?, showError: Boolean?) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {
    public override fun success(commonResponse: CommonResponse) {
        try {
            Utils.snackBar(taskActivity, taskActivity.getString(R.string.fetching_transaction_please_wait), 1)
            taskActivity.startService(DownloadService.getDownloadIntent(taskActivity, commonResponse.data, taskActivity.downloadType, taskActivity.task!!.job_id))
        } catch (e: Exception) {
            Utils.redirectUserToUrl(taskActivity, commonResponse.data)
            e.printStackTrace()
        }
    }

    public override fun failure(error: APIError) {}
}
