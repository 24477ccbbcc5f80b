package com.obvalin.activities

import android.app.Activity
import com.obvalin.listener.OtpListener
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * Otp/QR code verification response resolver.
 *
 * @see ResponseResolver
 */
internal class OtpVerificationResolver
/**
 * Instantiates a new Otp verification resolver.
 *
 * @param activity              the current activity reference
 * @param context               the context
 * @param progressVisible       the flag for progressbar visibility
 * @param showError             the flag for showing an error
 * @param otpListener           the otp listener
 * @param isOnline              the flag for online status change
 * @param reason                the reason for status change
 * @param errorInLocationUpdate the flag for an error in the location update
 */
(
        /**
         * The current instance of activity
         */
        private val activity: TaskDetailsActivity,
        context: Activity?, progressVisible: Boolean?, showError: Boolean?,
        /**
         * The OTP listener.
         */
        private val otpListener: OtpListener?, private val isOnline: Boolean, private val reason: String?, private val errorInLocationUpdate: Boolean):ResponseResolver<CommonResponse>(context, progressVisible, showError) {


    // Without a listener the status change goes ahead right away. With one, the listener gets the
    // current task and decides what happens next.
    override fun success(commonResponse: CommonResponse?) {
        // A task must be set here, because a null task throws. The task is marked OTP-verified (1)
        // before anything else.
        activity.getTask()!!.setOtpVerified(1)
        if (activity.otpDialog != null) {
            activity.otpDialog.hide()
        }
        if (otpListener == null) {
            activity.performStatusChange(isOnline, reason, errorInLocationUpdate)
        } else {
            otpListener.onOtpSuccess(activity.currentTask)
        }
    }

    // On failure the entered OTP is cleared. The dialog stays open and no status change happens.
    override fun failure(error: APIError?) {
        if (activity.otpDialog != null) {
            activity.otpDialog.clearOtp()
        }
        if (otpListener != null) {
            otpListener.onOtpFailure()
        }
    }
}
