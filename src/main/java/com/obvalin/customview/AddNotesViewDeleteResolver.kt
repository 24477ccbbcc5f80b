/*
 * Handles the server reply to deleting a note. Success notifies the listener, saves the task and
 * sets it as the app manager's current task. Failure only reports a removed job.
 */
package com.obvalin.customview

import android.app.Activity
import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * The task is saved as passed in, and nothing here removes the note from its history.
 */
internal class AddNotesViewDeleteResolver(private val view: AddNotesView, activity: Activity?, showLoader: Boolean, showError: Boolean, private val currentTask: Task) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

	override fun success(response: CommonResponse) {
		AddNotesView.getListener(view).itemAdded("text_deleted")
		RealmOperations.updateTaskIfExist(AddNotesView.getListener(view), currentTask)
		AppManager.getInstance().currentTask = currentTask
	}

	override fun failure(e: APIError) {
		val pojo = e.toResponseModel(UniversalPojo::class.java)
		if (pojo != null && AddNotesView.getListener(view) != null) {
			if (pojo.isJobRemoved) {
				AddNotesView.getListener(view).onTaskDeleted(e.message)
			}
		}
	}
}
