/*
 * Handles the buttons of the OTP dialog. Confirming checks connectivity first. When offline, it
 * cancels the pending OTP the same way a refusal does, and hides the dialog. When online, it
 * passes the entered code to the activity's OTP check, going through the listener when one was
 * given. Every path reloads the current task by the activity's task id when none is set.
 */
package com.obvalin.activities

import android.os.Bundle
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OtpDialog
import com.obvalin.listener.OtpListener
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Utils

/**
 * Otp dialog listener.
 *
 * @see [OtpDialog]
 */
internal class OtpDialogListener
/**
 * Instantiates a new Otp listener.
 *
 * @param activity the current activity reference
 * @param otpListener the listener reference
 */
(
        /**
         * The Activity.
         */
        private val activity: TaskDetailsActivity,
        /**
         * The Otp listener.
         */
        private val otpListener: OtpListener?, private val isOnline: Boolean, private val reason: String?, private val errorInLocationUpdate: Boolean) : OtpDialog.Listener {

    override fun performPositiveAction(dialogId: Int, bundle: Bundle) {
        // The offline branch repeats the negative action below, adds a snackbar and hides the
        // dialog, and then stops before any request is made.
        if (!NetworkUtils.isDeviceOnline(activity)) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.no_data_found))
            activity.setOtpPending(false)
            if (activity.getTask() == null) {
                activity.setTask(AppManager.getInstance()!!.getCurrentTask(activity,activity.getTaskId()))
            }
            activity.resetPendingAction()
            if (otpListener != null) {
                otpListener.onOtpFailure()
            }
            if (activity.otpDialog != null) {
                activity.otpDialog.hide()
            }
            return
        }
        // OtpVerificationResolver.success dereferences the task with !!, so a task is restored
        // here before the OTP request is sent.
        if (activity.getTask() == null) {
            activity.setTask(AppManager.getInstance()!!.getCurrentTask(activity,activity.getTaskId()))
        }
        if (otpListener != null) {
            // The typed code comes from the bundle key "message". isOnline, reason and the
            // location-error flag pass through unchanged for the status change that follows a
            // successful OTP.
            activity.performOtpWithListener(bundle.getString("message"), isOnline, reason, errorInLocationUpdate, otpListener)
        } else {
            activity.performOtp(bundle.getString("message"), isOnline, reason, errorInLocationUpdate)
        }
    }

    // Cancelling clears the OTP-pending flag and the pending action, and reports failure to the
    // listener if there is one. The dialog is not hidden here.
    override fun performNegativeAction(dialogId: Int, bundle: Bundle) {
        activity.setOtpPending(false)
        if (activity.getTask() == null) {
            activity.setTask(AppManager.getInstance()!!.getCurrentTask(activity,activity.getTaskId()))
        }
        activity.resetPendingAction()
        if (otpListener != null) {
            otpListener.onOtpFailure()
        }
    }
}
