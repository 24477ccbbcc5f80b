/*
 * Dialog button handler bound to a single EditText.
 */
package com.obvalin.activities

import android.content.DialogInterface
import android.widget.EditText
import com.obvalin.utility.Utils

/**
 * Hides the soft keyboard and cancels the dialog.
 */
internal class KeyboardHideClickListener(private val taskActivity: TaskDetailsActivity, private val input: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        Utils.hideSoftKeyboard(taskActivity, input)
        // cancel() also fires any cancel listener set on the dialog, unlike a bare dismiss.
        dialog.cancel()
    }
}
