/*
 * Re-sends the resolver's intended status, with its online flag, through the activity's
 * onStatusChanged.
 */
package com.obvalin.activities

internal class RetryStatusChangeRunnable(private val resolver: StatusChangeResolver) : Runnable {

    override fun run() {
        resolver.activity.onStatusChanged(resolver.intendedStatus, resolver.isOnline)
    }
}
