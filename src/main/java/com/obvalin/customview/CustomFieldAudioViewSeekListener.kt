/*
 * Seeks the view's audio player to the bar's progress on user drags only, so progress set by code
 * never triggers a seek.
 */
package com.obvalin.customview

import android.widget.SeekBar

internal class CustomFieldAudioViewSeekListener(private val view: CustomFieldAudioView) : SeekBar.OnSeekBarChangeListener {

	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		if (fromUser) {
			this.view.audioPlayer!!.currentPosition = progress
		}
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {

	}

	override fun onStopTrackingTouch(seekBar: SeekBar) {
	}

}
