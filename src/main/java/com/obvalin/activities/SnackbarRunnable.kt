/*
 * Builds and shows one indefinite, centred snackbar on the task screen's root view, worded with
 * the fleet's own term for a task. The snackbar is stored on the activity.
 */
package com.obvalin.activities

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import java.util.Locale

/* Shows a snackbar in the task details layout */
internal class SnackbarRunnable(private val taskActivity: TaskDetailsActivity) : Runnable {
    override fun run() {
        // A snackbar already on screen is left alone, so repeated posts don't stack.
        if (taskActivity.snackbar != null && taskActivity.snackbar!!.isShown) return
        // The lowercased support string is used as a regular expression, and every match in the
        // pick text is swapped for the fleet term, lowercased in the app's locale.
        val replacedString = Restring.getString(taskActivity, R.string.pick).replace(taskActivity.getString(R.string.support).lowercase(Locale.ENGLISH).toRegex(), taskActivity.fleetInfo.callTaskas(taskActivity).lowercase(Dependencies.getLocale(taskActivity)))
        taskActivity.snackbar = Snackbar.make(taskActivity.rootView, replacedString, Snackbar.LENGTH_INDEFINITE)
        val sbView = taskActivity.snackbar!!.view
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = 3
        textView.gravity = Gravity.CENTER_HORIZONTAL
        // textAlignment exists only from API 17, so older devices rely on the gravity set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.setTextAppearance(taskActivity, R.style.CustomTextAppearance)
        textView.setTextColor(ContextCompat.getColor(taskActivity, R.color.vehicle_background_color))
        sbView.setBackgroundColor(ContextCompat.getColor(taskActivity, R.color.secondary_text_default_material_light))
        taskActivity.snackbar!!.show()
    }
}
