/*
 * Forwards a token failure to MyFirebaseInstanceId.listener when one is set.
 */
package com.obvalin.fcm

internal class TokenFailureRunnable : Runnable {
    override fun run() {
        if (MyFirebaseInstanceId.listener != null) {
            MyFirebaseInstanceId.listener!!.onFailure()
        }
    }
}
