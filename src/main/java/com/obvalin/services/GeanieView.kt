package com.obvalin.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

/**
 * Floating widget shown over other apps while the app is in the background: the app icon at the
 * left edge, which can be dragged and which reopens the app on a tap (GeanieViewTouchListener).
 * Stops at once when the app may not draw over other apps.
 */
class GeanieView : Service() {

    lateinit var windowManager: WindowManager
    lateinit var floatingView: View

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (!Settings.canDrawOverlays(this)) {
            stopSelf()
            return
        }
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        floatingView = ImageView(this).apply { setImageDrawable(applicationInfo.loadIcon(packageManager)) }
        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.START
        params.x = 0
        params.y = START_Y
        val gestureDetector = GestureDetector(this, TapListener())
        floatingView.setOnTouchListener(GeanieViewTouchListener(this, gestureDetector, params))
        windowManager.addView(floatingView, params)
    }

    override fun onDestroy() {
        if (::floatingView.isInitialized) windowManager.removeView(floatingView)
        super.onDestroy()
    }

    /** A tap (not a drag) is what the touch listener acts on. */
    private class TapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    }

    companion object {
        private const val START_Y = 100
    }
}
