/*
 * Handles the server reply to adding a text note from an AddNotesView, in the same steps as the
 * barcode add resolver. Success stores the server's inserted id, appends the note to the task
 * history, saves the task and publishes it as the app manager's current task. Failures either
 * cache the note under an offline id or mark it for retry.
 */
package com.obvalin.customview

import android.app.Activity
import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.AddNoteItem
import com.obvalin.model.Task
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class AddNotesViewAddResolver(private val view: AddNotesView, activity: Activity?, showLoader: Boolean, showError: Boolean, private val addNoteItem: AddNoteItem, private val currentTask: Task) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

	override fun success(response: CommonResponse) {
		AddNotesView.setSubmitting(this.view, false)
		val pojo = response.toResponseModel(UniversalPojo::class.java)
		// Throws if the reply body does not parse, since the result is forced non-null.
		addNoteItem.id = pojo!!.insertedID
		addNoteItem.isUploaded = true
		currentTask.task_history.add(addNoteItem.toTaskHistory())
		RealmOperations.updateTaskIfExist(AddNotesView.getListener(view), currentTask)
		AppManager.getInstance().currentTask = currentTask
		AddNotesView.getListener(view).itemAdded("text_added")
	}

	override fun failure(e: APIError) {
		AddNotesView.setSubmitting(this.view, false)
		if (AppManager.getInstance().isCachingRequiredForTask(AddNotesView.getListener(view), e.statusCode)) {
			// Keep the note locally with a temporary id until it can be synced
			addNoteItem.isUploaded = true
			// For example, a clock reading of 1234 ms yields the id "offline1234".
			addNoteItem.id = ("offline" + System.currentTimeMillis())
			currentTask.task_history.add(addNoteItem.toTaskHistory())
			RealmOperations.updateRealmDatabase(AddNotesView.getListener(view), currentTask)
		} else {
			addNoteItem.setInformation("Retry")
		}
		// This is parsed on both branches, so a removed job is reported even after caching.
		val pojo = e.toResponseModel(UniversalPojo::class.java)
		if (pojo != null && AddNotesView.getListener(view) != null) {
			if (pojo.isJobRemoved) {
				AddNotesView.getListener(view).onTaskDeleted(e.message)
			}
		}
	}
}
