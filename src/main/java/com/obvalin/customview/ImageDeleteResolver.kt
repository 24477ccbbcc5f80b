/*
 * Applies the server's answer to an image delete on a CustomFieldImageView, in the same way as the
 * document delete. On success, or on a failure that AppManager says should be cached, it rebuilds
 * the stored image list or clears the field when the list is empty. It then deletes the image
 * record through RealmOperations and persists the task.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View

import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

/**
 * Class [ImageDeleteResolver]
 * @param view [CustomFieldImageView]
 * @param activity [Activity]
 * @param showProgress [Boolean]
 * @param showError [Boolean]
 * @param finalServerUrl image server url
 */
internal class ImageDeleteResolver(private val view: CustomFieldImageView, activity: Activity, showProgress: Boolean,
                                   showError: Boolean, private val finalServerUrl: String) : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

  override fun success(response: CommonResponse) {
    if (view.getImageList().size > 0)
      view.updateImageList()
    else {
      view.customField.fleet_data = ""
      view.customField.data = ""
    }
    RealmOperations.deleteImage(view.getActivity(), finalServerUrl, view.customField, "delete", Utils.assign(view.task.job_id), finalServerUrl)
    RealmOperations.updateTaskIfExist(view.getActivity(), view.task)
    view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
  }

  override fun failure(e: APIError) {
    // On an uncached failure the list and field stay as they are; only the job-removed check and
    // the required marker below run.
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity, e.statusCode)) {
      if (view.getImageList().size > 0)
        view.updateImageList()
      else {
        view.customField.fleet_data = ""
        view.customField.data = ""
      }
      RealmOperations.deleteImage(view.getActivity(), finalServerUrl, view.customField, "delete", Utils.assign(view.task.job_id), finalServerUrl)
      // Cached deletes are persisted with updateRealmDatabase, whereas the success path uses
      // updateTaskIfExist.
      RealmOperations.updateRealmDatabase(view.getActivity(), view.task)
    }
    // An error body flagged isJobRemoved is forwarded to the task listener before the required
    // marker is recomputed.
    val pojo = e.toResponseModel(UniversalPojo::class.java)
    if (pojo != null && view.activity != null && pojo.isJobRemoved)
      view.taskListener.onTaskDeleted(e.message)
    view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
  }
}
