/*
 * Handles the server reply to adding a barcode from an AddBarcodeView. Success takes the server's
 * inserted id, marks the item uploaded, records it as the view's last added item, appends it to
 * the task history and saves the task. A failure that must be cached keeps the item locally under
 * an "offline" id instead, and any other failure marks it for retry.
 */
package com.obvalin.customview

import android.app.Activity
import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.AddBarcodeItem
import com.obvalin.model.Task
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class AddBarcodeViewAddResolver(private val view: AddBarcodeView, activity: Activity?, showLoader: Boolean, showError: Boolean, private val addBarcodeItem: AddBarcodeItem, private val currentTask: Task) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {


	override fun success(response: CommonResponse) {
		AddBarcodeView.setSubmitting(this.view, false)
		val pojo = response.toResponseModel(UniversalPojo::class.java)
		// The reply must parse to a UniversalPojo, since the forced access throws otherwise.
		addBarcodeItem.id = pojo!!.insertedID
		addBarcodeItem.isUploaded = true
		AddBarcodeView.setLastAddedItem(view, addBarcodeItem)
		// The history entry is built after the id is set, so it carries the server's id.
		currentTask.task_history.add(addBarcodeItem.toTaskHistory())
		RealmOperations.updateTaskIfExist(AddBarcodeView.getListener(view), currentTask)
		AddBarcodeView.getListener(view).itemAdded("barcode_added")
	}

	override fun failure(e: APIError) {
		AddBarcodeView.setSubmitting(this.view, false)
		if (AppManager.getInstance().isCachingRequiredForTask(AddBarcodeView.getListener(this.view), e.statusCode)) {
			// Keep the barcode locally with a temporary id until it can be synced
			addBarcodeItem.isUploaded = true
			addBarcodeItem.id = ("offline" + System.currentTimeMillis())
			currentTask.task_history.add(addBarcodeItem.toTaskHistory())
			RealmOperations.updateRealmDatabase(AddBarcodeView.getListener(view), currentTask)
		} else {
			addBarcodeItem.setInformation("Retry")
		}
		val pojo = e.toResponseModel(UniversalPojo::class.java)
		if (pojo != null && AddBarcodeView.getListener(view) != null) {

			if (pojo.isJobRemoved) {
				AddBarcodeView.getListener(view).onTaskDeleted(e.message)
			}
		}
	}
}
