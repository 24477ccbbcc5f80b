package com.obvalin.fragment.launcher

import com.obvalin.LauncherActivity
import com.obvalin.R
import com.obvalin.dialog.OptionsDialog
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

/**
 * Result of the forgot-password request: success shows the server's message and goes back to the
 * sign-in step; failure unlocks the button and offers to send the request again (purpose 606).
 */
internal class ResetPasswordCallback(private val fragment: ForgotPasswordFragment, private val launcher: LauncherActivity?,
                                     showLoader: Boolean, showError: Boolean) : ResponseResolver<CommonResponse>(launcher, showLoader, showError) {

    override fun success(response: CommonResponse) {
        if (launcher != null) Utils.snackBar(launcher, response.message)
        fragment.performBackAction()
    }

    override fun failure(error: APIError) {
        fragment.lockSubmitButton(false)
        if (launcher == null || launcher.isFinishing) return
        OptionsDialog.Builder(launcher)
                .message(error.message)
                .positiveButton(R.string.retry)
                .negativeButton(R.string.dismiss_text)
                .purpose(606)
                .listener(fragment)
                .build().show()
    }
}
