package com.obvalin.location

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.obvalin.utility.Log

/**
 * Keeps the agent's location up to date while it is signed in: every fix from [LocationFetcher]
 * is saved with [LocationUtils.saveLocation]. Restarted by the system (sticky) and after boot.
 */
class LocationUpdateService : Service() {

    private val TAG = LocationUpdateService::class.java.simpleName
    private var fetcher: LocationFetcher? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        LocationUtils.init(this)
        fetcher = LocationFetcher(this) { location ->
            Log.i(TAG, "location ${location.latitude},${location.longitude}")
            LocationUtils.saveLocation(this, location)
        }
        fetcher!!.connect()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        fetcher?.disconnect()
        fetcher = null
        super.onDestroy()
    }
}
