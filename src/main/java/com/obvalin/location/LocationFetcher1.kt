package com.obvalin.location

internal class LocationFetcher1(private val fetcher: LocationFetcher) : Runnable {

    override fun run() {
        val location = fetcher.lastLocation
        // Keep polling only while the last fix is at most two minutes old
        if (location != null) {
            val diff = System.currentTimeMillis() - location.time
            if (diff <= 120000L)
                // Re-posts locationRunnable every 20 s; a null or stale fix ends the loop.
                fetcher.handler.postDelayed(fetcher.locationRunnable, 20000L)
        }
    }
}
