/*
 * On each broadcast it receives, restarts the location update service through AppManager when a
 * non-blank access token is stored; any exception is printed and swallowed.
 */
package com.obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.utility.Log

class BootCompletedReceiver : BroadcastReceiver() {
    internal val TAG = BootCompletedReceiver::class.java.name
    override fun onReceive(context: Context, intent: Intent) {
        Log.w(TAG, "====starting service...")
        try { // restart the location update service only when an access token is stored
            val accessToken = Dependencies.getAccessToken(context)
            // trim makes a token made only of spaces count as missing, so the service is not
            // restarted.
            if (accessToken.trim().isNotEmpty()) {
                Log.w(TAG, "==== service started")
                AppManager.getInstance().restartLocationUpdateService(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
