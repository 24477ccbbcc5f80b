/*
 * Flips the checklist arrow between 0 and 180 degrees once its animation ends; start and repeat
 * events are ignored.
 */
package com.obvalin.customview

import android.view.animation.Animation

internal class ToggleArrowAnimationListener(
    private val checklist: SignupTemplateChecklist
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {

        // Any rotation other than exactly 180f, such as 0f or 90f, becomes 180f.
        checklist.arrow.rotation =
            if (checklist.arrow.rotation == 180f) 0f else 180f
    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
