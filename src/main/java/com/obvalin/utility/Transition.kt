package com.obvalin.utility

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Moves between screens.
 */
object Transition {

    /**
     * Closes the activity; the result set before this is delivered to its caller.
     */
    fun exit(activity: Activity) {
        activity.finish()
    }

    /**
     * Opens [cls] with [bundle] as extras, for a result delivered with [requestCode].
     */
    fun transitForResult(activity: Activity, cls: Class<*>, requestCode: Int, bundle: Bundle?) {
        val intent = Intent(activity, cls)
        if (bundle != null) intent.putExtras(bundle)
        activity.startActivityForResult(intent, requestCode)
    }
}
