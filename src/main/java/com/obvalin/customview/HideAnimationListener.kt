/*
 * Sets the checklist body to GONE only when its animation ends, so the collapse plays fully before
 * the body leaves the layout.
 */
package com.obvalin.customview

import android.view.View
import android.view.animation.Animation

internal class HideAnimationListener(
    private val checklist: SignupTemplateChecklist
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        checklist.body.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
