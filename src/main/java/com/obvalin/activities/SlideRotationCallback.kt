/*
 * A bottom sheet callback that forwards state changes to the activity and rotates imgSlide as the
 * sheet moves.
 */
package com.obvalin.activities

import android.view.View
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetBehavior

class SlideRotationCallback(private val taskActivity: TaskDetailsActivity, private val imgSlide: ImageView) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        taskActivity.onSheetStateChanged(newState)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // An offset of 0 (collapsed) gives 0 degrees, and 1 (expanded) gives -180 degrees, so the
        // image flips as the sheet opens.
        imgSlide.rotationX = -slideOffset * 180f
    }
}
