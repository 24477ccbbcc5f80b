package com.obvalin.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageButton
import com.obvalin.listener.OnRecordListener
import com.obvalin.utility.Log
import java.io.File

/**
 * Hold-to-record button. Pressing it records the microphone into [outputFile] with MediaRecorder;
 * releasing it stops. The listener hears onStart, then onFinish(length in ms), onLessThanSecond
 * (under a second; the file is deleted) or onCancel (touch cancelled or recorder failed; the file
 * is deleted). A new press is ignored until the recorder is reset shortly after the stop.
 */
class RecordButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {

    private val TAG = RecordButton::class.java.simpleName

    /** True from a press until RecordButtonResetRunnable clears it after the stop. */
    var isRecording = false

    /** Path the recording is written to; a press does nothing while it is unset. */
    var outputFile: String? = null

    private var listener: OnRecordListener? = null
    private var recorder: MediaRecorder? = null
    private var startTime = 0L

    fun setOnRecordListener(listener: OnRecordListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isRecording || outputFile == null) return false
                startRecording()
            }
            MotionEvent.ACTION_UP -> if (recorder != null) stopRecording(false)
            MotionEvent.ACTION_CANCEL -> if (recorder != null) stopRecording(true)
        }
        return true
    }

    private fun startRecording() {
        isRecording = true
        val path = outputFile!!
        File(path).parentFile?.mkdirs()
        @Suppress("DEPRECATION")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(path)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            Log.e(TAG, "recorder failed: ${e.message}")
            mediaRecorder.release()
            File(path).delete()
            listener?.onCancel()
            post(RecordButtonResetRunnable(this))
            return
        }
        recorder = mediaRecorder
        startTime = SystemClock.elapsedRealtime()
        listener?.onStart()
    }

    private fun stopRecording(cancelled: Boolean) {
        val length = SystemClock.elapsedRealtime() - startTime
        var saved = true
        try {
            recorder!!.stop()
        } catch (e: RuntimeException) {
            // Stopping right after the start fails: nothing usable was recorded.
            saved = false
        }
        recorder!!.release()
        recorder = null
        when {
            cancelled || !saved && length >= MIN_LENGTH -> {
                File(outputFile!!).delete()
                listener?.onCancel()
            }
            length < MIN_LENGTH -> {
                File(outputFile!!).delete()
                listener?.onLessThanSecond()
            }
            else -> listener?.onFinish(length)
        }
        postDelayed(RecordButtonResetRunnable(this), RESET_DELAY)
    }

    companion object {
        private const val MIN_LENGTH = 1000L
        private const val RESET_DELAY = 500L
    }
}
