/*
 * A dialog button handler that only clears the activity's permissionDialogShowing flag, and opens
 * nothing.
 */
package com.obvalin.activities

import android.content.DialogInterface

class PermissionDismissListener(private val taskActivity: TaskDetailsActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        taskActivity.permissionDialogShowing = false
    }


}
