package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.ConfirmationDialog

/**
 * Confirmation Dialog listener.
 *
 * @see [ConfirmationDialog]
 */
internal class ConfirmationListener
/**
 * Instantiates a new Confirmation listener.
 *
 * @param activity the current activity reference
 */
(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        private val isOnline: Boolean) : ConfirmationDialog.Listener {

    override fun performPositiveAction(dialogId: Int, bundle: Bundle) {
        // Confirming submits the status change with the online flag captured when the dialog was
        // built.
        activity.submitStatus(isOnline)
    }

    override fun performNegativeAction(dialogId: Int, bundle: Bundle) {
        // Cancelling only clears the pending action, and no status is submitted.
        activity.resetPendingAction()
    }
}
