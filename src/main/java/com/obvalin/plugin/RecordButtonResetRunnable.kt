package com.obvalin.plugin

/**
 * Resets the recording state of the button.
 */
internal class RecordButtonResetRunnable(private val button: RecordButton) : Runnable {

    override fun run() {
        // Only the flag is cleared; no other button state changes.
        button.isRecording = false
    }
}
