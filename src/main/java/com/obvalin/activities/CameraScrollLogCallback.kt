/*
 * Does the same follow-up 40 dp scroll as CameraScrollCallback when an animation completes, but
 * leaves isCameraReady untouched. A cancelled animation is only logged at verbose level.
 */
package com.obvalin.activities

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

class CameraScrollLogCallback(private val taskActivity: TaskDetailsActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        val cameraUpdate = CameraUpdateFactory.scrollBy(0f, Utils.dpToPx(taskActivity, 40f).toFloat())
        taskActivity.map!!.animateCamera(cameraUpdate)
    }

    override fun onCancel() {
        Log.v(taskActivity.tag, "onCancel Pressed")
    }
}
