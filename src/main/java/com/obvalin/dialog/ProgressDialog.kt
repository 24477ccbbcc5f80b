package com.obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The app's loader: one indeterminate, non-cancelable dialog at a time.
 */
object ProgressDialog {

    private var dialog: Dialog? = null

    /**
     * Shows the loader on [activity]; does nothing for a null or finishing activity, or while a
     * loader is already showing.
     */
    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        if (dialog?.isShowing == true) return
        val loader = Dialog(activity)
        loader.setCancelable(false)
        loader.setContentView(ProgressBar(activity))
        loader.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loader.show()
        dialog = loader
    }

    @JvmStatic
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // The activity the loader was shown on is already gone.
        }
        dialog = null
    }
}
