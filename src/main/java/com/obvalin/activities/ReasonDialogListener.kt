package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.OptionsDialog

/**
 * Options dialog listener for reason.
 *
 * @see [OptionsDialog]
 */
internal class ReasonDialogListener
/**
 * Instantiates a new Reason dialog listener.
 *
 * @param activity the current activity instance
 * @param isOnline the flag for status to be updated
 * @param reason   the selected reason
 */
(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        /**
         * The is online flag.
         */
        private val isOnline: Boolean,
        /**
         * The reason.
         */
        private val reason: String?) : OptionsDialog.Listener {

    override fun performPositiveAction(dialogId: Int, bundle: Bundle) {
        // Confirming submits the status change with the chosen reason and reports no location
        // update error.
        activity.performStatusChange(isOnline, reason, false)
    }

    override fun performNegativeAction(dialogId: Int, bundle: Bundle) {
        // Declining reopens the reason dialog with the same flag and reason.
        activity.showReasonDialog(isOnline, reason)
    }
}
