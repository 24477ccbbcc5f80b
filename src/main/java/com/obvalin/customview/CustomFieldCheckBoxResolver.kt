/*
 * Applies the result of a request that saved a checkbox custom field onto its CustomFieldCheckBox.
 * Success writes the checked value, or clears the stored values when unchecked, marks the field as
 * no longer needing an update, records savedData and persists the task. Failure either caches the
 * intended state offline and reports success, or flips the check icon back and sets the updated
 * value to the opposite of isChecked. Both paths hide the progress view, show the icon and may
 * report that the task was removed.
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

internal class CustomFieldCheckBoxResolver(
    private val checkBox: CustomFieldCheckBox,
    activity: Activity?,
    showProgress: Boolean,
    showError: Boolean, private val isChecked: Boolean,
    private val data: String
) : ResponseResolver<CommonResponse?>(activity, showProgress, showError) {
    override fun success(commonResponse: CommonResponse?) {
        checkBox.actionEvent = Constants.ActionEvent.SUCCESSFUL
        // Unchecking clears fleet data, data and updated value, yet savedData below still receives
        // data.
        if (isChecked) {
            checkBox.customField.setFleet_data(data)
        } else {
            checkBox.customField.setFleet_data("")
            checkBox.customField.setData("")
            checkBox.customField.setUpdatedValue("")
        }
        checkBox.customField.setNeedsUpdate(false)
        checkBox.progressView.visibility = View.GONE
        checkBox.checkIcon.visibility = View.VISIBLE
        // The required marker depends on the field values set above, so it is evaluated after
        // them.
        checkBox.savedData = data
        checkBox.showProgress(true)
        checkBox.requiredView.visibility =
            if (checkBox.task.isShowRequired(checkBox.customField, checkBox.isEditTask)) View.VISIBLE else View.GONE
        RealmOperations.updateTaskIfExist(checkBox.activity, checkBox.task)
    }

    override fun failure(apiError: APIError) {
        checkBox.showProgress(true)
        if (AppManager.getInstance().isCachingRequiredForTask(checkBox.activity, apiError.statusCode)) {
            checkBox.actionEvent = Constants.ActionEvent.SUCCESSFUL
            checkBox.cacheOffline(isChecked)
        } else {
            checkBox.actionEvent = Constants.ActionEvent.FAILED
            // The icon's tag holds the drawable id on screen, so this swaps whatever is shown: a
            // tag of the check icon becomes the uncheck icon, and any other tag becomes the check
            // icon.
            if (checkBox.checkIcon.tag.equals(R.drawable.custom_field_check_icon)) {
                checkBox.checkIcon.tag = R.drawable.custom_field_uncheck_icon
                checkBox.checkIcon.setImageResource(R.drawable.custom_field_uncheck_icon)
            } else {
                checkBox.checkIcon.tag = R.drawable.custom_field_check_icon
                checkBox.checkIcon.setImageResource(R.drawable.custom_field_check_icon)
            }
            // The opposite state is kept as text, so an isChecked of true stores "false".
            checkBox.customField.setUpdatedValue("" + !isChecked)
        }
        checkBox.progressView.visibility = View.GONE
        checkBox.checkIcon.visibility = View.VISIBLE
        // The error body is read as UniversalPojo whichever branch ran above.
        val pojo = apiError.toResponseModel(UniversalPojo::class.java)
        if (pojo != null && checkBox.activity != null && pojo.isJobRemoved) {
            checkBox.callback.onTaskDeleted(apiError.message)
        }
    }

}
