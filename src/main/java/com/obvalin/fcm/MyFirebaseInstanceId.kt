package com.obvalin.fcm

import android.os.Handler
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId

/**
 * The device's push token. [fetchToken] asks Firebase for it on a worker thread and tells
 * [listener] on the main thread: onToken, or onFailure when there is none (TokenFailureRunnable).
 */
object MyFirebaseInstanceId {

    interface Listener {
        fun onToken(token: String)
        fun onFailure()
    }

    @JvmStatic
    var listener: Listener? = null

    @JvmStatic
    fun fetchToken() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val token = try {
                FirebaseInstanceId.getInstance().token
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (token.isNullOrEmpty()) handler.post(TokenFailureRunnable())
            else handler.post { listener?.onToken(token) }
        }.start()
    }
}
