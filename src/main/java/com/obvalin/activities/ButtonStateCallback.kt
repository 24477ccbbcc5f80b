/*
 * Picasso callback that, after a successful image load, makes the action button clickable only
 * when the activity has a task and it is editable.
 */
package com.obvalin.activities

import com.squareup.picasso.Callback

internal class ButtonStateCallback(activity: TaskDetailsActivity) : Callback {
    private val activity: TaskDetailsActivity

    init {
        this.activity = activity
    }

    override fun onError(e: Exception?) {

    }

    override fun onSuccess() {
        activity.getActionButton()!!.setClickable(activity.getTask() != null && activity.getTask()!!.isEditable())

    }
}
