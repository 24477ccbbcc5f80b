package com.obvalin.activities

import android.view.View
import com.obvalin.utility.Utils

/**
 * Custom runnable to set visibility of views.
 *
 * @see [Runnable]
 */
internal class VisibilityRunnable
/**
 * Instantiates a new Visibility runnable.
 *
 * @param activity the current activity reference
 */
(
        /**
         * The Activity reference.
         */
        private val activity: TaskDetailsActivity) : Runnable {

    // Progress becomes invisible, which keeps its layout space, and the content view is shown.
    override fun run() {
        activity.getProgressView()!!.setVisibility(View.INVISIBLE)
        Utils.setVisibility(View.VISIBLE, activity.getContentView())
    }
}
