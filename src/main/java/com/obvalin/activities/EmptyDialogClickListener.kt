/*
 * Dialog click handler that ignores every click and its button index.
 */
package com.obvalin.activities

import android.content.DialogInterface

internal class EmptyDialogClickListener(private val taskActivity: TaskDetailsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {}
}
