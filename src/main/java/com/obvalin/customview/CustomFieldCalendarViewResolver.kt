/*
 * Applies the result of a request that saved a date custom field back onto its
 * CustomFieldCalendarView. On success it commits the English-format date to the field, clears its
 * update flag, persists the task and keeps the locale-format text as the date to show. On failure
 * it either caches the value offline or restores the previously shown text. Both paths hide the
 * progress view and reattach the click listener, so the picker can be opened again.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class CustomFieldCalendarViewResolver(
    private val calendarView: CustomFieldCalendarView,
    activity: Activity?,
    showProgress: Boolean,
    showError: Boolean,
    private val dateInEnglish: String,
    private val dateInLocale: String
) : ResponseResolver<CommonResponse?>(activity, showProgress, showError) {
    override fun success(commonResponse: CommonResponse?) {
        calendarView.actionEvent = Constants.ActionEvent.SUCCESSFUL
        // dateInEnglish is what gets stored, while dateInLocale is only shown, so both strings
        // must describe the same date.
        calendarView.customField.setFleet_data(dateInEnglish)
        calendarView.customField.setNeedsUpdate(false)
        calendarView.progressView.visibility = View.INVISIBLE
        calendarView.clickableView.setOnClickListener(calendarView.clickListener)
        RealmOperations.updateTaskIfExist(calendarView.activity, calendarView.task)
        //store formatted date
        calendarView.displayedDate = dateInLocale
        // The required marker is worked out again because the field's value has just changed.
        calendarView.requiredView.visibility =
            if (calendarView.task.isShowRequired(calendarView.customField, calendarView.isEditTask)) View.VISIBLE else View.GONE
    }

    override fun failure(apiError: APIError) {
        // When caching applies, the event still counts as successful and the value goes to
        // cacheOffline instead of being reverted.
        if (AppManager.getInstance().isCachingRequiredForTask(calendarView.activity, apiError.statusCode)) {
            calendarView.actionEvent = Constants.ActionEvent.SUCCESSFUL
            calendarView.cacheOffline(dateInEnglish)
        } else {
            //set event as failed
            calendarView.actionEvent = Constants.ActionEvent.FAILED
            //revert back to the saved date
            calendarView.dateTextView.text = calendarView.displayedDate
        }
        calendarView.clickableView.setOnClickListener(calendarView.clickListener)
        calendarView.progressView.visibility = View.INVISIBLE
        val pojo = apiError.toResponseModel(UniversalPojo::class.java)
        // The task-removed check runs on both branches, after the view state has been restored.
        if (pojo != null && calendarView.activity != null && pojo.isJobRemoved) {
            calendarView.callback.onTaskDeleted(apiError.message)
        }
    }

}
