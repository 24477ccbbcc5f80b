/*
 * Receives the outcome of an AWS image upload for a CustomFieldImageView and, on success, passes
 * the uploaded URL to onImageUploaded.
 */
package com.obvalin.customview

import android.view.View

import com.obvalin.appdata.AppManager
import com.obvalin.listener.AWSUploadListener
import com.obvalin.model.ImageListItem
import com.obvalin.utility.Utils

/**
 * Class [ImageUploadListener]
 * @param view [CustomFieldImageView]
 * @param customFieldImage [ImageListItem]
 * @param caption image caption
 * @param imageUrl image url
 */
internal class ImageUploadListener(private val view: CustomFieldImageView, private val customFieldImage: ImageListItem, private val caption: String, private val imageUrl: String) : AWSUploadListener {

  override fun onUploaded(url: String) {
    view.onImageUploaded(customFieldImage, url, caption)
  }

  override fun onError(message: String) {
    // When caching is required, the image is stored with its local URL and caption. Otherwise it
    // is removed from the list outright, the adapter and stored list are refreshed, and the
    // required marker is recomputed because the field may now be empty.
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity)) {
      view.cacheImage(customFieldImage, imageUrl, caption)
    } else {
      Utils.snackBar(view.getActivity(), message)
      view.getImageList().remove(customFieldImage)
      view.getAdapter().notifyDataSetChanged()
      view.updateImageList()
      view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    }
  }
}
