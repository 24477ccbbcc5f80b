/*
 * Routes recorder events to a CustomFieldAudioView. Every callback first sets this view's custom
 * field as the listener's current one. Start begins the recording UI and stops any playing audio.
 * Cancel and too-short recordings both finish recording and differ only in the too-short flag.
 * Finish formats the duration for the log and resets the player.
 */
package com.obvalin.customview

import android.util.Log
import com.obvalin.listener.OnRecordListener

internal class CustomFieldAudioViewRecordListener(private val view: CustomFieldAudioView) : OnRecordListener {

	override fun onStart() {
		Log.e("RecordView", "onStart")
		CustomFieldAudioView.getCustomFieldListener(view).setCurrentTaskCustomField(CustomFieldAudioView.getCustomField(view))
		CustomFieldAudioView.onRecordingStarted(view)
		CustomFieldAudioView.getCustomFieldListener(view).stopPlayer()
	}

	override fun onCancel() {
		Log.e("RecordView", "onCancel")
		CustomFieldAudioView.getCustomFieldListener(view).setCurrentTaskCustomField(CustomFieldAudioView.getCustomField(view))
		CustomFieldAudioView.setRecordingTooShort(view, false)
		CustomFieldAudioView.finishRecording(view)
	}

	override fun onFinish(time: Long) {
		CustomFieldAudioView.getCustomFieldListener(view).setCurrentTaskCustomField(CustomFieldAudioView.getCustomField(view))
		val recordTime = CustomFieldAudioView.formatRecordTime(view, time)
		Log.e("RecordView", "onFinish")
		Log.e("RecordTime", recordTime)
		CustomFieldAudioView.onRecordingFinished(view)
		CustomFieldAudioView.resetPlayerState(view)
	}

	override fun onLessThanSecond() {
		CustomFieldAudioView.getCustomFieldListener(view).setCurrentTaskCustomField(CustomFieldAudioView.getCustomField(view))
		Log.e("RecordView", "onLessThanSecond")
		CustomFieldAudioView.setRecordingTooShort(view, true)
		CustomFieldAudioView.finishRecording(view)
	}
}
