/*
 * Handles the server's reply after an uploaded image URL is saved to a task field. On success it
 * marks the item uploaded, stores its server URL and saves the task. On failure it caches the
 * image when AppManager allows, or else removes it from the list. A job-removed error is forwarded
 * to the task listener.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.model.ImageListItem
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * Class [ImageUploadResolver]
 * @param view [CustomFieldImageView]
 * @param activity [Activity]
 * @param showProgress [Boolean]
 * @param showError [Boolean]
 * @param customFieldImage [ImageListItem]
 * @param imageUrl image url
 * @param caption image caption
 */
internal class ImageUploadResolver(private val view: CustomFieldImageView, activity: Activity, showProgress: Boolean,
                                   showError: Boolean, private val customFieldImage: ImageListItem, private val imageUrl: String,
                                   private val caption: String) : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

  override fun success(response: CommonResponse) {
    customFieldImage.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED
    view.getAdapter().notifyDataSetChanged()
    view.customField.needsUpdate = false
    customFieldImage.serverUrl = imageUrl
    // Writes the item into the last slot, so it expects the just-uploaded image to be the final
    // entry: with three images it replaces index 2, and an empty list would throw.
    view.getImageList()[view.getImageList().size - 1] = customFieldImage
    view.updateImageList()
    RealmOperations.updateTaskIfExist(view.getActivity(), view.task)
    view.getRequiredView().visibility = if (!view.task.isShowRequired(view.customField, view.isEditTask)) View.GONE else View.VISIBLE
  }

  override fun failure(e: APIError) {
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity, e.statusCode)) {
      // Caching keeps the image and its caption for a later retry instead of dropping it from the
      // list.
      view.cacheImage(customFieldImage, imageUrl, caption)
    } else {
      view.getImageList().remove(customFieldImage)
      view.getAdapter().notifyDataSetChanged()
      view.updateImageList()
      view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    }
    val pojo = e.toResponseModel(UniversalPojo::class.java)
    if (pojo != null && view.activity != null && pojo.isJobRemoved)
      view.taskListener.onTaskDeleted(e.message)
  }
}
