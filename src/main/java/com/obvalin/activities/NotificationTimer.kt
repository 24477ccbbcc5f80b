package com.obvalin.activities

import android.os.CountDownTimer

/**
 * Timer that dismisses the notification dialog and closes the details page when it finishes.
 *
 * @see [CountDownTimer]
 */
class NotificationTimer(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

    /**
     * On expiry the notification dialog is dismissed first, and then the page is closed.
     */
    override fun onFinish() {
        activity.getNotificationDialog().dismissNotificationDialog()
        activity.performBackAction(true)
    }

    override fun onTick(millisUntilFinished: Long) {}
}
