/*
 * Drags a floating overlay view around the screen and turns a detected gesture into a return to
 * the app. Each touch event goes to the GestureDetector first. When it reports a gesture, the
 * GeanieView stops itself and launches the activity AppManager holds, or LauncherActivity if none
 * is held. Otherwise, down records the start positions, move offsets the layout params by the
 * finger's travel, and up snaps x back to 0. Each of these updates the view through GeanieView's
 * WindowManager.
 */
package com.obvalin.services

import android.app.Activity
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.obvalin.LauncherActivity
import com.obvalin.appdata.AppManager

internal class GeanieViewTouchListener(private val geanieView: GeanieView, private val gestureDetector: GestureDetector, private val params: WindowManager.LayoutParams) : View.OnTouchListener {
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        if (gestureDetector.onTouchEvent(motionEvent)) { // on tap, this view will dismiss,
            // and target activity will launch
            try {
                geanieView.stopSelf()
                val activity: Activity? = AppManager.getInstance().activity
                val intent = Intent(geanieView, if (activity != null) activity.javaClass else LauncherActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                // non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                geanieView.startActivity(intent)
                AppManager.getInstance().logFirebaseEvent("back_using_floating_widget")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = params.x
                initialY = params.y
                initialTouchX = motionEvent.rawX
                initialTouchY = motionEvent.rawY
                return true
            }
            MotionEvent.ACTION_UP -> {
                params.x = 0
                geanieView.windowManager.updateViewLayout(geanieView.floatingView, params)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: with params.x at 100 on down, a finger moving from rawX 300 to 350
                // gives params.x 150.
                params.x = initialX + (motionEvent.rawX - initialTouchX).toInt()
                params.y = initialY + (motionEvent.rawY - initialTouchY).toInt()
                geanieView.windowManager.updateViewLayout(geanieView.floatingView, params)
                return true
            }

        }
        return false
    }
}
