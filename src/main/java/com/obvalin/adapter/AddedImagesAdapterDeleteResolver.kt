/*
 * Handles the server reply to an image delete request by recording the outcome as the image item's
 * event. On failure it also reads the error body as a UniversalPojo. When that body says the job
 * was removed and the adapter has a view listener, that listener receives onTaskDeleted with the
 * error message, so the screen can react to the whole task being gone.
 */
package com.obvalin.adapter

import android.app.Activity

import com.obvalin.appdata.Constants
import com.obvalin.model.AddImageItem
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class AddedImagesAdapterDeleteResolver : ResponseResolver<CommonResponse> {
    private val adapter: AddedImagesAdapter
    private val imageItem: AddImageItem

    constructor(adapter: AddedImagesAdapter, activity: Activity, showLoader: Boolean, showError: Boolean, imageItem: AddImageItem) : super(activity, showLoader, showError) {
        this.adapter = adapter
        this.imageItem = imageItem
    }

    override fun success(commonResponse: CommonResponse) {
        imageItem.event = Constants.ActionEvent.SUCCESSFULLY_DELETED
    }

    override fun failure(error: APIError) {
        imageItem.event = Constants.ActionEvent.FAILED_TO_DELETE
        val model: UniversalPojo? = error.toResponseModel(UniversalPojo::class.java)
        if (model != null) {
            if (adapter.customViewListener != null && model.isJobRemoved()) {
                adapter.customViewListener!!.onTaskDeleted(error.getMessage())
            }
        }
    }
}
