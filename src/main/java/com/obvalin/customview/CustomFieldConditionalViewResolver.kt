/*
 * Applies the result of a request that saved a conditional custom field onto its
 * CustomFieldConditionalView. Success writes data to the field's fleet data, data and updated
 * value, clears its update flag, records savedData, persists the task and then refreshes dependent
 * fields from the saved value. Failure either caches the intended state offline and reports
 * success, or flips the check icon back and stores the opposite of isChecked as the updated value.
 * Both paths hide the progress view and show the icon. Dependents are refreshed only on success.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class CustomFieldConditionalViewResolver(
    private val conditionalView: CustomFieldConditionalView,
    activity: Activity?,
    showProgress: Boolean,
    showError: Boolean,
    private val data: String,
    private val isChecked: Boolean
) : ResponseResolver<CommonResponse?>(activity, showProgress, showError) {
    override fun success(commonResponse: CommonResponse?) {
        conditionalView.actionEvent = Constants.ActionEvent.SUCCESSFUL
        // Unlike the checkbox resolver, all three values take data whatever isChecked is.
        conditionalView.customField.setFleet_data(data)
        conditionalView.customField.setData(data)
        conditionalView.customField.setUpdatedValue(data)
        conditionalView.customField.setNeedsUpdate(false)
        conditionalView.progressView.visibility = View.GONE
        conditionalView.checkIcon.visibility = View.VISIBLE
        conditionalView.savedData = data
        conditionalView.showProgress(true)
        // The required marker is decided after the field values change, so it reflects the new
        // data.
        conditionalView.requiredView.visibility =
            if (conditionalView.task.isShowRequired(conditionalView.customField,
                    conditionalView.isEditTask)
            ) View.VISIBLE else View.GONE
        RealmOperations.updateTaskIfExist(conditionalView.activity, conditionalView.task)
        // Runs last, after the task is persisted, and passes the savedData just assigned.
        conditionalView.refreshDependents(conditionalView.savedData)
    }

    override fun failure(apiError: APIError) {
        conditionalView.showProgress(true)
        if (AppManager.getInstance()
                .isCachingRequiredForTask(conditionalView.activity, apiError.statusCode)
        ) {
            conditionalView.actionEvent = Constants.ActionEvent.SUCCESSFUL
            // isChecked, not data, is what gets cached here.
            conditionalView.cacheOffline(isChecked)
        } else {
            conditionalView.actionEvent = Constants.ActionEvent.FAILED
            // The tag holds the drawable id on screen, so this swaps whichever of the two icons is
            // showing.
            if (conditionalView.checkIcon.tag.equals(R.drawable.custom_field_check_icon)) {
                conditionalView.checkIcon.tag = R.drawable.custom_field_uncheck_icon
                conditionalView.checkIcon.setImageResource(R.drawable.custom_field_uncheck_icon)
            } else {
                conditionalView.checkIcon.tag = R.drawable.custom_field_check_icon
                conditionalView.checkIcon.setImageResource(R.drawable.custom_field_check_icon)
            }
            // The opposite state is kept as text, so an isChecked of false stores "true".
            conditionalView.customField.setUpdatedValue("" + !isChecked)
        }
        conditionalView.progressView.visibility = View.GONE
        conditionalView.checkIcon.visibility = View.VISIBLE
        val pojo = apiError.toResponseModel(UniversalPojo::class.java)
        // The task-removed callback needs both a parsed error body and a non-null activity.
        if (pojo != null && conditionalView.activity != null && pojo.isJobRemoved) {
            conditionalView.callback.onTaskDeleted(apiError.message)
        }
    }

}
