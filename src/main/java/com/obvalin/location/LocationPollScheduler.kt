package com.obvalin.location

internal class LocationPollScheduler(private val fetcher: LocationFetcher) : Runnable {

    override fun run() {
        val location = fetcher.lastLocation
        // Keep polling only while the last fix is at most two minutes old
        if (location != null) {
            if (System.currentTimeMillis() - location.time <= LocationFetcher.FRESH_FOR)
                // Re-posts locationRunnable every 20 s; a null or stale fix ends the loop.
                fetcher.handler.postDelayed(fetcher.locationRunnable, LocationFetcher.INTERVAL)
        }
    }
}
