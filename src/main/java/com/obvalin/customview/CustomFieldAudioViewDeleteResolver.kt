/*
 * Handles the server reply to deleting a custom field's audio. Success saves the task and deletes
 * the local audio file. A failure that must be cached clears the saved audio, saves the task and
 * queues a delete record through RealmOperations.deleteAudio. Any other failure restores the
 * earlier value held in fleetData, recomputes the required marker and reports a removed job.
 */
package com.obvalin.customview

import android.app.Activity
import android.util.Log
import android.view.View
import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils
import java.io.File

internal class CustomFieldAudioViewDeleteResolver(private val view: CustomFieldAudioView, activity: Activity?, showLoader: Boolean, showError: Boolean, private val fleetData: String) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

	override fun success(response: CommonResponse) {
		RealmOperations.updateTaskIfExist(CustomFieldAudioView.getActivity(view), CustomFieldAudioView.getTask(view))
		// The local file is removed only after the server confirms the delete.
		Utils.deleteFile(File(CustomFieldAudioView.getAudioFilePath(view)))
	}

	override fun failure(e: APIError) {
		if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldAudioView.getActivity(view), e.statusCode)) {
			// Clear the audio now and queue the delete for later sync
			CustomFieldAudioView.setSavedAudio(view, "")
			RealmOperations.updateRealmDatabase(CustomFieldAudioView.getActivity(view), CustomFieldAudioView.getTask(view))

			Log.e(CustomFieldAudioView.getLogTag(view), "Delete$fleetData ${CustomFieldAudioView.getCustomField(view).getLabel()} ${CustomFieldAudioView.getTask(view).getJob_id()}")

			// fleetData is passed twice, along with the action "delete" and the job id run through
			// Utils.assign.
			RealmOperations.deleteAudio(CustomFieldAudioView.getActivity(view), fleetData, CustomFieldAudioView.getCustomField(view), "delete", Utils.assign(CustomFieldAudioView.getTask(view).getJob_id()), fleetData)
		} else {
			// Puts fleetData back as the saved audio, the reverse of the cached branch, which
			// blanks it.
			CustomFieldAudioView.setSavedAudio(view, fleetData)
			CustomFieldAudioView.getRequiredView(view).visibility = if (CustomFieldAudioView.getTask(view).isShowRequired(CustomFieldAudioView.getCustomField(view), CustomFieldAudioView.isEditTask(view))) View.VISIBLE else View.GONE
			CustomFieldAudioView.onRecordingFinished(view)
			// Unlike the add resolvers, the removed-job check runs only when caching is not
			// required.
			val pojo = e.toResponseModel(UniversalPojo::class.java)
			if (pojo != null && CustomFieldAudioView.getActivity(view) != null) {
				if (pojo.isJobRemoved) {
					CustomFieldAudioView.getCustomFieldListener(view).onTaskDeleted(e.message)
				}
			}
		}
	}
}
