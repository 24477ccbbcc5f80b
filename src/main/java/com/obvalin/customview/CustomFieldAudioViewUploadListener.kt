/*
 * Receives the result of uploading a recorded audio file. A returned URL is passed to the view to
 * handle. On error the file is saved offline when caching is required for the task. Otherwise the
 * retry counter resets and the controls return to idle with an error snackbar.
 */
package com.obvalin.customview

import android.view.View
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.listener.AWSUploadListener
import com.obvalin.utility.Utils

internal class CustomFieldAudioViewUploadListener(private val view: CustomFieldAudioView, private val audioFilePath: String) : AWSUploadListener {

	override fun onUploaded(url: String) {
		CustomFieldAudioView.handleUploadedAudio(view, url)
	}

	override fun onError(error: String) {
		// This caching check passes no status code, unlike the server resolvers.
		if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldAudioView.getActivity(view))) {
			CustomFieldAudioView.saveAudioOffline(view, audioFilePath)
		} else {
			CustomFieldAudioView.setRetryCount(view, 0)
			CustomFieldAudioView.getProgressBar(view).visibility = View.GONE
			CustomFieldAudioView.getPlayButton(view).visibility = View.VISIBLE
			CustomFieldAudioView.getSaveButton(view).isEnabled = true
			Utils.snackBar(CustomFieldAudioView.getActivity(view), Restring.getString(CustomFieldAudioView.getActivity(view), R.string.failed_to_login_please_retry_text), 0)
			CustomFieldAudioView.getRequiredView(view).visibility = if (!CustomFieldAudioView.getTask(view).isShowRequired(CustomFieldAudioView.getCustomField(view), CustomFieldAudioView.isEditTask(view))) View.GONE else View.VISIBLE
		}
	}
}
