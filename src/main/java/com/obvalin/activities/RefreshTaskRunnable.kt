package com.obvalin.activities

/**
 * Posted to the UI thread so that task details are redrawn after a status change fails.
 */
internal class RefreshTaskRunnable
/**
 * Instantiates a new Refresh task runnable.
 *
 * @param resolver the resolver instance
 */
(private val resolver: StatusChangeResolver) : Runnable {

    override fun run() {
        resolver.activity.refreshTaskDetails()
    }
}
