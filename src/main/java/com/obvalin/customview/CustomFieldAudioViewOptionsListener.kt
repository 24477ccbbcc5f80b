/*
 * Reacts to an OptionsDialog: the positive action finishes recording before performing the delete,
 * and the negative action does nothing.
 */
package com.obvalin.customview

import android.os.Bundle
import com.obvalin.dialog.OptionsDialog

internal class CustomFieldAudioViewOptionsListener(private val view: CustomFieldAudioView) : OptionsDialog.Listener {

	override fun performPositiveAction(code: Int, bundle: Bundle?) {
		CustomFieldAudioView.finishRecording(view)
		CustomFieldAudioView.performDelete(view)
	}

	override fun performNegativeAction(code: Int, bundle: Bundle?) {}
}
