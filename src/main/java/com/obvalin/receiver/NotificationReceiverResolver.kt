/*
 * Handles the result of a server call that returns CommonResponse. Failures are logged with their
 * status code and message and shown as a short toast using the NotificationReceiver's context;
 * success does nothing.
 */
package com.obvalin.receiver

import android.app.Activity
import android.widget.Toast
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Log

internal class NotificationReceiverResolver(private val notificationReceiver: NotificationReceiver, activity: Activity?, showProgress: Boolean?, showError: Boolean?) : ResponseResolver<CommonResponse?>(activity, showProgress, showError) {

    /*
     * It is a default communication error mechanism from server. Generally contains status code and error message.
     * */
    public override fun failure(error: APIError?) {
        // error is asserted non-null, so a null failure throws before anything is logged or shown.
        Log.e("FAILURE", "${error!!.statusCode}\t${error.message}")
        Toast.makeText(notificationReceiver.context, error.message, Toast.LENGTH_SHORT).show()
    }

    public override fun success(response: CommonResponse?) {
    }
}
