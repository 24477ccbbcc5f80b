/*
 * Receives the result of an AWS document upload and passes it to CustomFieldDocumentView. On
 * success it hands over the uploaded URL; on an error it either caches the document for later or
 * marks it failed.
 */
package com.obvalin.customview

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.listener.AWSUploadListener
import com.obvalin.model.ImageListItem
import com.obvalin.utility.Utils

/**
 * Class [DocumentUploadListener]
 * @param view instance of [CustomFieldDocumentView]
 * @param customFieldImage instance of [ImageListItem]
 * @param modifiedCaption document caption
 * @param documentUrl document url
 */
internal class DocumentUploadListener(private val view: CustomFieldDocumentView,
                                      private val customFieldImage: ImageListItem,
                                      private val modifiedCaption: String, private val documentUrl: String)
    : AWSUploadListener {

  override fun onUploaded(url: String) {
    view.onDocumentUploaded(customFieldImage, url, modifiedCaption)
  }

  override fun onError(message: String) {
    // When caching is required, the document is kept with its local URL and caption instead of
    // being reported. Otherwise the item is marked FAILED, the stored list is refreshed and the
    // message is shown in a snackbar.
    if (AppManager.getInstance().isCachingRequiredForTask(view.activity)) {
      view.cacheDocument(customFieldImage, documentUrl, modifiedCaption)
    } else {
      view.getAdapter().notifyDataSetChanged()
      customFieldImage.event = Constants.ActionEvent.FAILED
      view.updateDocumentList()
      Utils.snackBar(view.getActivity(), message)
    }
  }
}
