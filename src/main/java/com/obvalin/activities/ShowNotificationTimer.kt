package com.obvalin.activities

import android.os.CountDownTimer

/**
 * Timer that shows the notification dialog when it finishes, unless it is already shown.
 *
 * @see [CountDownTimer]
 */
class ShowNotificationTimer(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

    /**
     * The check keeps a second notification dialog from opening if one is already shown.
     */
    override fun onFinish() {
        if (!activity.isNotificationShown()) {
            activity.showNotificationDialog()
        }
    }

    /**
     * Ticks are ignored and only the finish acts.
     */
    override fun onTick(millisUntilFinished: Long) {}
}
