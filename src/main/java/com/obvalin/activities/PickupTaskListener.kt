package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.Task

/**
 * Options listener that either switches the page to the pickup task or drops the pending OTP and
 * action.
 */
internal class PickupTaskListener
/**
 * Instantiates a new Pickup task listener.
 *
 * @param activity   the current activity
 * @param pickupTask the pickup task to show
 */
(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        /**
         * The pickup task reference.
         */
        private val pickupTask: Task?) : OptionsDialog.Listener {

    override fun performPositiveAction(dialogueId: Int, bundle: Bundle?) {
        // The pickup task is set as is, even when it is null.
        activity.setTask(pickupTask)
        activity.refreshTaskDetails()
    }

    override fun performNegativeAction(dialogueId: Int, bundle: Bundle?) {
        activity.setOtpPending(false)
        activity.resetPendingAction()
    }
}
