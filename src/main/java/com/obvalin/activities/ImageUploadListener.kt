/*
 * Reports one image upload's result to the task screen. Success passes the position, history
 * position, URL and caption on. Failure either caches the upload with its local path, or removes
 * the image and its task history entry.
 */
package com.obvalin.activities

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.listener.AWSUploadListener
import com.obvalin.utility.Utils

class ImageUploadListener(private val taskActivity: TaskDetailsActivity, private val position: Int, private val historyPosition: Int, private val caption: String, private val path: String) : AWSUploadListener {
    override fun onUploaded(url: String) {
        taskActivity.onImageUploaded(position, historyPosition, url, caption)
    }

    override fun onError(error: String) {
        // Caching leaves the image list and task history as they are. This check takes no status
        // code.
        if (AppManager.getInstance().isCachingRequiredForTask(taskActivity))
            taskActivity.cacheImageUpload(position, historyPosition, path, caption)
        else {
            Utils.snackBar(taskActivity, Utils.assign(error, Restring.getString(taskActivity, R.string.failed_to_parse_response)), taskActivity.window.decorView.findViewById(android.R.id.content), 2)
            // The removal is bounds-checked, so a stale index is skipped rather than thrown. For
            // example, position 3 in a list of size 3 removes nothing.
            if (Utils.hasData(taskActivity.imageList) && position < taskActivity.imageList.size)
                taskActivity.imageList.removeAt(position)
            // The adapter refresh and the image_deleted event run even when nothing was removed.
            taskActivity.imageAdapter.notifyDataSetChanged()
            taskActivity.itemAdded("image_deleted")
            if (taskActivity.task != null && Utils.hasData(taskActivity.task.task_history) && historyPosition < taskActivity.task.task_history.size)
                taskActivity.task.task_history.removeAt(historyPosition)
        }
    }
}
