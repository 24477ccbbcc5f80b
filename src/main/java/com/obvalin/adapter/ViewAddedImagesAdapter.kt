/*
 * Fills the image viewer's ViewPager. Each page inflates a view holding the image and its caption,
 * adds it to the container and returns it as the page's key; destroyItem removes it again. A
 * GestureDetector on each image toggles a 2x zoom on double tap. On a single tap or a zoom-in, it
 * calls setHeaderVisibility with true when the image is zoomed.
 */
package com.obvalin.adapter

import android.app.Activity
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.obvalin.R
import com.obvalin.utility.PicassoUtils
import java.io.File

/**
 * Pages of the image viewer: one full image per page with its caption, if any. A double tap zooms
 * the image in or out; a tap and a zoom hand the zoom state to the viewer's header rule.
 */
class ViewAddedImagesAdapter(private val activity: Activity, private val imagesList: ArrayList<String>,
                             private val captionList: ArrayList<String>?,
                             private val setHeaderVisibility: (Boolean) -> Unit) : PagerAdapter() {

    override fun getCount(): Int {
        return imagesList.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // The key returned by instantiateItem is the page view itself.
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(activity).inflate(R.layout.item_view_image, container, false)
        val imgImage = page.findViewById<ImageView>(R.id.imgImage)
        val tvCaption = page.findViewById<TextView>(R.id.tvCaption)
        val image = imagesList[position]
        // Local files (not yet uploaded) are loaded from disk, others from their url.
        val picasso = PicassoUtils.picasso(activity)
        // A path starting with "/" is read as a file on the device. Anything else is loaded as a
        // url.
        val request = if (image.startsWith("/")) picasso.load(File(image)) else picasso.load(image)
        // The same placeholder shows while loading and when loading fails.
        request.placeholder(R.mipmap.image_placeholder).error(R.mipmap.image_placeholder).into(imgImage)
        // The caption list may be null or shorter than the image list. A missing caption is empty,
        // which hides the caption view.
        val caption = if (captionList != null && position < captionList.size) captionList[position] else ""
        tvCaption.text = caption
        tvCaption.visibility = if (caption.isEmpty()) View.GONE else View.VISIBLE
        val gestures = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // Consuming the down event lets the detector receive the rest of the gesture, which it
            // needs to see taps.
            override fun onDown(e: MotionEvent) = true

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Passes true only while the image is zoomed in, and false at the normal scale of
                // 1.
                setHeaderVisibility(imgImage.scaleX > 1f)
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Toggles between scale 1 and scale 2. Any scale above 1 counts as zoomed in and
                // goes back to 1.
                val scale = if (imgImage.scaleX > 1f) 1f else 2f
                imgImage.scaleX = scale
                imgImage.scaleY = scale
                // Zooming out does not call the header rule; only zooming in calls it with true.
                if (scale > 1f) setHeaderVisibility(true)
                return true
            }
        })
        imgImage.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        // The page must be added to the container before it is returned, as PagerAdapter requires.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The page key is its view, so removing the view releases the page.
        container.removeView(item as View)
    }
}
