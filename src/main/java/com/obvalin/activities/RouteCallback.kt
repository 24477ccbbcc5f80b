/*
 * Receives a fetched route as polyline options, draws it on the task map and updates the map
 * padding. Failures are reported differently depending on connectivity.
 */
package com.obvalin.activities

import com.google.android.gms.maps.model.PolylineOptions
import com.obvalin.appdata.AppManager
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Utils
import com.obvalin.utility.apis.ApiCallBack

class RouteCallback(private val taskActivity: TaskDetailsActivity) : ApiCallBack<PolylineOptions> {
    /** Function to draw the route  */
    override fun onDataObtained(polylineOptions: PolylineOptions) {
        taskActivity.map!!.addPolyline(polylineOptions)
        taskActivity.updateMapPadding(true)
    }

    override fun onFailure(message: String?) {
        // When online, a failure is only logged as an analytics event; when offline, the message
        // is shown in a snackbar.
        if (NetworkUtils.isDeviceOnline(taskActivity)) AppManager.getInstance().logFirebaseEvent(taskActivity, "api_fail_junglemaps_directions") else Utils.snackBar(taskActivity, message)
    }
}
