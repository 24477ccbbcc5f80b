/*
 * Handles the server reply to deleting a barcode: success sends the "barcode_deleted" event to the
 * view's listener, and a failure whose body marks the job removed passes the error message to
 * onTaskDeleted.
 */
package com.obvalin.customview

import android.app.Activity
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class AddBarcodeViewDeleteResolver(private val view: AddBarcodeView, activity: Activity?, showLoader: Boolean, showError: Boolean) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

	override fun success(response: CommonResponse) {
		AddBarcodeView.getListener(view).itemAdded("barcode_deleted")
	}

	/**
	 * Failures that do not mark the job removed leave local state untouched.
	 */
	override fun failure(e: APIError) {
		val pojo = e.toResponseModel(UniversalPojo::class.java)
		if (pojo != null && AddBarcodeView.getListener(view) != null) {
			if (pojo.isJobRemoved) {
				AddBarcodeView.getListener(view).onTaskDeleted(e.message)
			}
		}
	}
}
