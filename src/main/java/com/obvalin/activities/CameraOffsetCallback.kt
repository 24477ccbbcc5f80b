/*
 * Once a camera animation completes, this scrolls the map down past the header. A cancelled
 * animation leaves the camera alone.
 */
package com.obvalin.activities

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.obvalin.utility.Utils

class CameraOffsetCallback(private val taskActivity: TaskDetailsActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        // Height is halved with integer division, so a 301 px header gives 150 px, plus 20 dp
        // converted to pixels.
        val cameraUpdate = CameraUpdateFactory.scrollBy(0f, (taskActivity.headerView!!.height / 2 + Utils.dpToPx(taskActivity, 20f)).toFloat())
        taskActivity.map!!.animateCamera(cameraUpdate)
    }

    override fun onCancel() {}
}
