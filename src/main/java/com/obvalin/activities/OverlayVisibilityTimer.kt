/*
 * Delayed overlay dismissal: when the countdown ends, the task screen's overlay is hidden if it is
 * still visible. Ticks are ignored.
 */
package com.obvalin.activities

import android.os.CountDownTimer
import android.view.View

internal class OverlayVisibilityTimer(private val taskActivity: TaskDetailsActivity, countDownTime: Long, countdownInterval: Long) : CountDownTimer(countDownTime, countdownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        if (taskActivity.overlayView.visibility == View.VISIBLE) {
            taskActivity.hideOverlay()
        }
    }

}
