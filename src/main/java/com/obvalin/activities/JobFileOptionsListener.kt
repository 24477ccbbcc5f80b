package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.OptionsDialog

/**
 * Options dialog listener for job files.
 *
 * @see [OptionsDialog]
 */
internal class JobFileOptionsListener
/**
 * Instantiates a new File options listener.
 *
 * @param resolver the resolver
 * @param jobId    the job id
 */
(private val resolver: StatusChangeResolver, private val jobId: String?) : OptionsDialog.Listener {

    // Uploads files for the job id from the pickup-incomplete response.
    override fun performPositiveAction(dialogueId: Int, bundle: Bundle) {
        resolver.activity.uploadJobFile(jobId)
    }

    // Declining drops the upload and clears both the pending OTP flag and the pending action.
    override fun performNegativeAction(dialogueId: Int, bundle: Bundle) {
        resolver.activity.setOtpPending(false)
        resolver.activity.resetPendingAction()
    }
}
