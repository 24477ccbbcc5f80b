package com.obvalin.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.obvalin.utility.Log

/**
 * Fetches the device location from LocationManager (GPS and network providers) and hands every
 * newer fix to onLocation. Besides the providers' updates, locationRunnable reads the last known
 * fixes again every 20 s while the last fix is fresh (see LocationPollScheduler).
 */
class LocationFetcher(private val context: Context, private val onLocation: (Location) -> Unit) : LocationListener {

    private val TAG = LocationFetcher::class.java.simpleName
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The newest fix so far; null until one arrives. */
    var lastLocation: Location? = null
        private set

    val handler = Handler(Looper.getMainLooper())

    /**
     * Takes a newer last-known fix of the providers, if any, then lets LocationPollScheduler decide whether to poll again
     * (a poll that such a fix queued is dropped first, so one stays queued at a time).
     */
    val locationRunnable: Runnable = Runnable {
        for (provider in PROVIDERS) {
            try {
                val known = locationManager.getLastKnownLocation(provider)
                val last = lastLocation
                if (known != null && (last == null || known.time > last.time)) onLocationChanged(known)
            } catch (e: SecurityException) {
                Log.e(TAG, "no location permission: ${e.message}")
            } catch (e: IllegalArgumentException) {
                // The device has no such provider.
            }
        }
        handler.removeCallbacks(locationRunnable)
        LocationPollScheduler(this).run()
    }

    /** Starts listening; fixes arrive on the main thread. */
    fun connect() {
        for (provider in PROVIDERS) {
            try {
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, INTERVAL, 0f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
                Log.e(TAG, "no location permission: ${e.message}")
            } catch (e: IllegalArgumentException) {
                // The device has no such provider.
            }
        }
        handler.removeCallbacks(locationRunnable)
        handler.post(locationRunnable)
    }

    fun disconnect() {
        handler.removeCallbacks(locationRunnable)
        locationManager.removeUpdates(this)
    }

    /** Older fixes than the last one are ignored. */
    override fun onLocationChanged(location: Location) {
        val last = lastLocation
        if (last != null && location.time < last.time) return
        val wasPolling = last != null && System.currentTimeMillis() - last.time <= FRESH_FOR
        lastLocation = location
        onLocation(location)
        // A fresh fix after the polling stopped starts it again.
        if (!wasPolling) {
            handler.removeCallbacks(locationRunnable)
            handler.postDelayed(locationRunnable, INTERVAL)
        }
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    @Deprecated("Deprecated in Android")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    companion object {
        private val PROVIDERS = arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        internal const val INTERVAL = 20000L
        internal const val FRESH_FOR = 120000L
    }
}
