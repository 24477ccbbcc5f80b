/*
 * Handles the result of a Picasso image load for the task page. On success it enables the action
 * button for an editable task. It then downloads the same image URL again on a background thread
 * and hands the decoded bitmap to the activity. A load error is only logged.
 */
package com.obvalin.activities

import android.graphics.BitmapFactory
import com.squareup.picasso.Callback
import com.obvalin.utility.Log
import java.net.URL

/**
 * Picasso Callback class for image loading of task.
 *
 * @see [Callback]
 */
internal class ImageLoadCallback(activity: TaskDetailsActivity, image: String)
    : Callback {

    private val activity: TaskDetailsActivity
    private val image: String

    init {
        this.activity = activity
        this.image = image
    }

    override fun onSuccess() {
        activity.getActionButton()!!.setClickable(activity.getTask() != null && activity.getTask()!!.isEditable())
        Log.e(activity.logTag, "Image Load Success")
        // The download runs on a new thread, off the calling thread. Any exception or
        // OutOfMemoryError during download or decoding is printed, and setBitmap is then not
        // called.
        Thread(Runnable {
            try {
                val url: URL = URL(image)
                url.openConnection().getInputStream().use { activity.setBitmap(BitmapFactory.decodeStream(it)) }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (outOfMemory: OutOfMemoryError) {
                outOfMemory.printStackTrace()
            }
        }).start()
    }

    override fun onError(e: Exception) {

        Log.e(activity.logTag, "Image Load Error")
    }

}
