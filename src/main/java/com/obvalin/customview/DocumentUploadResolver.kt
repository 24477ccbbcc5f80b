/*
 * Handles the server's reply after a document's URL and caption are saved to a task field. On
 * success it writes the server URL and caption into the ImageListItem, puts the item back at its
 * recorded position in the view's list and saves the task. On failure it either caches the
 * document or drops it from the list. Either way the required marker is refreshed, and a
 * job-removed error is forwarded to the task listener.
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
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

/**
 * Class [DocumentUploadResolver]
 * @param view [CustomFieldDocumentView]
 * @param activity [Activity]
 * @param showProgress [Boolean]
 * @param showError [Boolean]
 * @param customFieldImage instance of [ImageListItem]
 * @param documentUrl server url
 * @param modifiedCaption document caption
 */
internal class DocumentUploadResolver(private val view: CustomFieldDocumentView, activity: Activity, showProgress: Boolean, showError: Boolean,
                                      private val customFieldImage: ImageListItem, private val documentUrl: String,
                                      private val modifiedCaption: String)
    : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

  override fun success(response: CommonResponse) {
    customFieldImage.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED
    view.customField.needsUpdate = false
    customFieldImage.serverUrl = documentUrl
    customFieldImage.caption = modifiedCaption
    // position must be a valid index in the document list: an item at position 2 replaces the
    // third entry, and only that row is redrawn.
    view.getDocumentList()[customFieldImage.position] = customFieldImage
    view.getAdapter().notifyItemChanged(customFieldImage.position)
    view.updateDocumentList()
    RealmOperations.updateTaskIfExist(view.getActivity(), view.task)
    view.getRequiredView().visibility = if (!view.task.isShowRequired(view.customField, view.isEditTask)) View.GONE else View.VISIBLE
  }

  override fun failure(e: APIError) {
    // A status code that AppManager treats as cacheable keeps the document for a later retry. Any
    // other failure marks it FAILED, removes it from the list and shows the error message.
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity, e.statusCode)) {
      view.cacheDocument(customFieldImage, documentUrl, modifiedCaption)
    } else {
      customFieldImage.event = Constants.ActionEvent.FAILED
      view.getDocumentList().remove(customFieldImage)
      view.updateDocumentList()
      Log.e(view.logTag, "Document List Size :: " + view.getDocumentList().size)
      view.getAdapter().notifyDataSetChanged()
      Utils.snackBar(view.getActivity(), e.message)
    }
    view.getRequiredView().visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    val pojo = e.toResponseModel(UniversalPojo::class.java)
    if (pojo != null && view.activity != null && pojo.isJobRemoved)
      view.taskListener.onTaskDeleted(e.message)
  }
}
