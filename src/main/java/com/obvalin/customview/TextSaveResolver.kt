/*
 * Applies the server's reply to saving a text custom field. On success it copies the entered text
 * into the view and both field data slots, clears the update and sync flags, and saves the task.
 * On failure it stops the loading state and, when caching is required, saves the text offline.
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

/**
 * Class [TextSaveResolver]
 * @param view [CustomFieldTextView]
 * @param activity [Activity]
 * @param showProgress [Boolean]
 * @param showError [Boolean]
 * @param data entered text
 */
internal class TextSaveResolver(private val view: CustomFieldTextView, activity: Activity, showProgress: Boolean,
                                showError: Boolean, private val data: String) : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

  override fun success(response: CommonResponse) {
    view.event = Constants.ActionEvent.SUCCESSFUL
    view.text = data
    view.customField.fleet_data = data
    view.customField.data = data
    view.customField.needsUpdate = false
    view.customField.needsSync = false
    view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    view.setLoading(false)
    RealmOperations.updateTaskIfExist(view.getActivity(), view.task)
  }

  override fun failure(e: APIError) {
    // FAILED is set first and is replaced by SUCCESSFUL only when the text is saved offline, so a
    // cached save ends with the same event as a server save.
    view.event = Constants.ActionEvent.FAILED
    view.setLoading(false)
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity, e.statusCode)) {
      view.event = Constants.ActionEvent.SUCCESSFUL
      view.saveOffline(data)
    }
    // A job-removed error body is forwarded to the task listener whether or not the text was
    // cached.
    val pojo = e.toResponseModel(UniversalPojo::class.java)
    if (pojo != null && view.activity != null && pojo.isJobRemoved)
      view.taskListener.onTaskDeleted(e.message)
  }
}
