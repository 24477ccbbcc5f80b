/*
 * Handles the server reply to saving an uploaded audio for a custom field. Success records the
 * file path as saved, marks the audio event as uploaded, restores the controls and saves the task.
 * Failure saves the audio offline when caching is required and retries a limited number of times
 * for certain status codes. Otherwise it resets the controls and shows an error, and a removed job
 * is then reported.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

internal class CustomFieldAudioViewUploadResolver(private val view: CustomFieldAudioView, activity: Activity?, showLoader: Boolean, showError: Boolean, private val audioFilePath: String) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {


	override fun success(response: CommonResponse) {
		// Resetting the count gives a later upload its full set of retries.
		CustomFieldAudioView.setRetryCount(view, 0)
		CustomFieldAudioView.setSavedAudio(view, audioFilePath)
		AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded")
		CustomFieldAudioView.getProgressBar(view).visibility = View.GONE
		CustomFieldAudioView.getPlayButton(view).visibility = View.VISIBLE
		// getAudioEvent must be non-null here, or the forced access throws.
		CustomFieldAudioView.getAudioEvent(view)!!.setAudio(audioFilePath)
		CustomFieldAudioView.getAudioEvent(view)!!.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED
		CustomFieldAudioView.getSaveButton(view).isEnabled = true
		RealmOperations.updateTaskIfExist(CustomFieldAudioView.getActivity(view), CustomFieldAudioView.getTask(view))
		// The required marker shows only while the task still reports this field as required.
		CustomFieldAudioView.getRequiredView(view).visibility = if (!CustomFieldAudioView.getTask(view).isShowRequired(CustomFieldAudioView.getCustomField(view), CustomFieldAudioView.isEditTask(view))) View.GONE else View.VISIBLE
	}

	override fun failure(e: APIError) {
		if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldAudioView.getActivity(view), e.statusCode)) {
			CustomFieldAudioView.saveAudioOffline(view, audioFilePath)
		} else {
			// Retry the upload up to three times for status 900 or request errors
			if (CustomFieldAudioView.getRetryCount(view) < 3 && (e.statusCode == 900 || e.statusCode == Codes.StatusCode.REQUEST_ERROR.statusCode)) {
				AppManager.getInstance().logFirebaseEvent("audio_upload_failed")
				CustomFieldAudioView.incrementRetryCount(view)
				CustomFieldAudioView.retryUpload(view, audioFilePath)
				// Returning skips the removed-job check below for retried failures.
				return

			}
			CustomFieldAudioView.setRetryCount(view, 0)

			CustomFieldAudioView.getProgressBar(view).visibility = View.GONE
			CustomFieldAudioView.getPlayButton(view).visibility = View.VISIBLE
			CustomFieldAudioView.getSaveButton(view).isEnabled = true
			Utils.snackBar(CustomFieldAudioView.getActivity(view), Restring.getString(CustomFieldAudioView.getActivity(view), R.string.failed_to_login_please_retry_text), 0)
			CustomFieldAudioView.getRequiredView(view).visibility = if (!CustomFieldAudioView.getTask(view).isShowRequired(CustomFieldAudioView.getCustomField(view), CustomFieldAudioView.isEditTask(view))) View.GONE else View.VISIBLE
		}
		// Reached after the caching branch or after the retries run out.
		val pojo = e.toResponseModel(UniversalPojo::class.java)
		if (pojo != null && CustomFieldAudioView.getActivity(view) != null) {
			if (pojo.isJobRemoved) {
				CustomFieldAudioView.getCustomFieldListener(view).onTaskDeleted(e.message)
			}
		}
	}
}
