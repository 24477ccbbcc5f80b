package com.obvalin.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.obvalin.R
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Pages of the image viewer: one full image per page with its caption, if any. A tap on the image
 * shows or hides the viewer's header.
 */
class ViewAddedImagesAdapter(private val activity: Activity, private val imagesList: ArrayList<String>,
                             private val captionList: ArrayList<String>?) : PagerAdapter() {

    override fun getCount(): Int {
        return imagesList.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(activity).inflate(R.layout.item_view_image, container, false)
        val imgImage = page.findViewById<ImageView>(R.id.imgImage)
        val tvCaption = page.findViewById<TextView>(R.id.tvCaption)
        val image = imagesList[position]
        // Local files (not yet uploaded) are loaded from disk, others from their url.
        val picasso = picasso()
        val request = if (image.startsWith("/")) picasso.load(File(image)) else picasso.load(image)
        request.placeholder(R.mipmap.image_placeholder).error(R.mipmap.image_placeholder).into(imgImage)
        val caption = if (captionList != null && position < captionList.size) captionList[position] else ""
        tvCaption.text = caption
        tvCaption.visibility = if (caption.isEmpty()) View.GONE else View.VISIBLE
        imgImage.setOnClickListener {
            // The header lives in the viewer's own window, the root of the pager.
            val header = container.rootView.findViewById<View>(R.id.rlActionBar)
            if (header != null) header.visibility = if (header.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        container.addView(page)
        return page
    }

    /**
     * The shared Picasso; built here when Picasso's own provider has not started it.
     */
    private fun picasso(): Picasso {
        return try {
            Picasso.get()
        } catch (e: IllegalStateException) {
            Picasso.Builder(activity.applicationContext).build().also { Picasso.setSingletonInstance(it) }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
