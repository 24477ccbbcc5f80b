package com.obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Log

/**
 * Receives a button of a task notification (accept or decline: the Constants.TaskStatus value in
 * [EXTRA_JOB_STATUS]) and sends the answer for [EXTRA_JOB_ID] to the backend; the notification
 * ([EXTRA_NOTIFICATION_ID]) is removed. A failure is shown as a toast (NotificationReceiverResolver).
 */
class NotificationReceiver : BroadcastReceiver() {

    private val TAG = NotificationReceiver::class.java.simpleName

    lateinit var context: Context

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        AppManager.getInstance().attach(context)
        val jobId = intent.getStringExtra(EXTRA_JOB_ID)
        val jobStatus = intent.getIntExtra(EXTRA_JOB_STATUS, -1)
        if (intent.hasExtra(EXTRA_NOTIFICATION_ID))
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0))
        if (jobId == null || jobStatus < 0) {
            Log.e(TAG, "notification action without job_id or job_status")
            return
        }
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("job_id", jobId)
                .add("job_status", jobStatus)
                .build()
        RestClient.getApiInterface(context).notificationAction(params.map)
                .enqueue(NotificationReceiverResolver(this, null, false, false))
    }

    companion object {
        const val EXTRA_JOB_ID = "job_id"
        const val EXTRA_JOB_STATUS = "job_status"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
    }
}
