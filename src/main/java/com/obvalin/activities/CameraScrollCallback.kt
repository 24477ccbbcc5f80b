/*
 * After a camera animation completes, this scrolls the map a further 40 dp and marks the task
 * screen's camera as ready. Cancellation is only logged.
 */
package com.obvalin.activities

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

class CameraScrollCallback(private val taskActivity: TaskDetailsActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        val cameraUpdate = CameraUpdateFactory.scrollBy(0f, Utils.dpToPx(taskActivity, 40f).toFloat())
        taskActivity.map!!.animateCamera(cameraUpdate)
        // Set only here, so a cancelled animation leaves isCameraReady unchanged.
        taskActivity.isCameraReady = true
    }

    override fun onCancel() {
        Log.v(taskActivity.tag, "onCancel Pressed")
    }
}
