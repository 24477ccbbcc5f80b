/*
 * A dialog button handler that opens this app's system details settings page and clears
 * permissionDialogShowing.
 */
package com.obvalin.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenSettingsListener(private val taskActivity: TaskDetailsActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", taskActivity.packageName, null))
        // FLAG_ACTIVITY_NEW_TASK starts the settings page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        taskActivity.startActivity(intent)
        taskActivity.permissionDialogShowing = false
    }
}
