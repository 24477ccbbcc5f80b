/*
 * An alert listener that does nothing when the alert closes, and never uses its activity.
 */
package com.obvalin.activities

import android.os.Bundle

import com.obvalin.dialog.AlertDialog

class EmptyAlertListener(private val taskActivity: TaskDetailsActivity) : AlertDialog.Listener {

    override fun performPostAlertAction(requestCode: Int, data: Bundle?) {

    }
}
