/*
 * Countdown used only for its delay: on completion it sets the task screen's bottom sheet
 * behaviour to the expanded state, and each tick does nothing.
 */
package com.obvalin.activities

import android.os.CountDownTimer
import com.google.android.material.bottomsheet.BottomSheetBehavior

/* Expands the bottom sheet when the timer finishes */
internal class BottomSheetExpandTimer(private val taskActivity: TaskDetailsActivity, countDownTime: Long, countdownInterval: Long) : CountDownTimer(countDownTime, countdownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        taskActivity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
