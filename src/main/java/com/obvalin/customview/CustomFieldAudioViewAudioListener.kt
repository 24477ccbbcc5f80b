/*
 * Relays audio playback callbacks to a CustomFieldAudioView. It shows a progress bar while loading
 * and the play button once playback starts. Each change is posted with runOnUiThread, so it runs
 * on the UI thread whichever thread calls back.
 */
package com.obvalin.customview

import android.view.View
import com.obvalin.R
import com.obvalin.listener.OnAudioListener

internal class CustomFieldAudioViewAudioListener(private val view: CustomFieldAudioView) : OnAudioListener {

	override fun onStartListener() {
		CustomFieldAudioView.getActivity(view).runOnUiThread {
			CustomFieldAudioView.getProgressBar(this.view).visibility = View.VISIBLE
			CustomFieldAudioView.getPlayButton(this.view).visibility = View.GONE
		}
	}


	override fun onMediaPlayerStarted() {
		CustomFieldAudioView.getActivity(view).runOnUiThread {
			CustomFieldAudioView.getPlayButton(this.view).setImageResource(R.drawable.ic_password_hide)
			// The tag mirrors the image resource, so the current icon can be read back from the
			// button.
			CustomFieldAudioView.getPlayButton(this.view).tag = R.drawable.ic_password_hide
			CustomFieldAudioView.getPlayButton(this.view).visibility = View.VISIBLE
			CustomFieldAudioView.getProgressBar(this.view).visibility = View.GONE
			CustomFieldAudioView.updatePlayerUi(view)
		}
	}

	override fun onStatusListener(status: Boolean) {
		// Only a false status acts, stopping the player with true passed to stopAudioPlayer.
		if (!status) {
			CustomFieldAudioView.getActivity(view).runOnUiThread { this.view.stopAudioPlayer(true) }
		}
	}
}
