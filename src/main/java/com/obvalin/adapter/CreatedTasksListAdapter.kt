/*
 * Lists the tasks created on CreateTaskActivity as a timeline. Each row shows a timing line and an
 * address line, with a dot and connector segments above and below it. Delivery and pick-up tasks
 * show a single time followed by the type label; any other type shows a start-to-end range. The
 * task's linking status sets the dot and connectors, and tapping a row passes the task to the
 * activity's editTask.
 */
package com.obvalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.CreateTaskActivity
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.model.TaskCreated
import com.obvalin.utility.DateUtils

class CreatedTasksListAdapter(private val activity: CreateTaskActivity, private val tasksList: List<TaskCreated>) : RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder and used when formatting during binding, so it
     * stays null until the first holder is created.
     */
    private var context: Context? = null

    inner class ViewHolder(taskView: View) : RecyclerView.ViewHolder(taskView) {
        val tvTaskTimeAndType: TextView = itemView.findViewById(com.uberz.agent.R.id.tvTimeAndType)
        val tvTaskAddress: TextView = itemView.findViewById(com.uberz.agent.R.id.tvAddress)
        val vSeparatorBelowDot: View = itemView.findViewById(R.id.vSeparator)
        val vSeparatorAboveDot: View = itemView.findViewById(R.id.vSeparatorAboveDot)
        val imgDot: ImageView = itemView.findViewById(R.id.imgDotPickup)
        val rlTask: View = itemView.findViewById(R.id.rlTask)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflate the custom layout
        val taskView = inflater.inflate(R.layout.layout_task_item, parent, false)
        // Return a new holder instance
        return ViewHolder(taskView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task: TaskCreated = tasksList.get(position)
        val taskTiming: String
        // Dates are parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown in the app's
        // date-and-time format and locale. Delivery and pick-up become "<date> - <type label>"
        // from the type's resourceId; other types become "<start> <to_text> <end>" using the end
        // date.
        taskTiming = if (task.getTaskType() === Constants.TaskType.DELIVERY || task.getTaskType() === Constants.TaskType.PICK_UP) {
            (DateUtils
                    .getInstance().parseDateAs(task.getDate(),
                            "yyyy-MM-dd HH:mm:ss",
                            Dependencies.getDateAndTimeFormat(context),
                            Dependencies.getLocale(activity))
                    + " - " + Restring.getString(context, task.getTaskType().resourceId))
        } else {
            (DateUtils
                    .getInstance().parseDateAs(task.getDate(),
                            "yyyy-MM-dd HH:mm:ss",
                            Dependencies.getDateAndTimeFormat(context),
                            Dependencies.getLocale(activity))
                    + " " + Restring.getString(context, R.string.to_text) + " "
                    + DateUtils
                    .getInstance().parseDateAs(task.getEndDate(),
                            "yyyy-MM-dd HH:mm:ss",
                            Dependencies.getDateAndTimeFormat(context),
                            Dependencies.getLocale(activity)))
        }
        holder.itemView.findViewById<TextView>(R.id.tvTimeAndType).setText(taskTiming)
        // An empty name shows only the address; otherwise the text is "name, address" with
        // newlines removed, e.g. name "Depot" and address "12 Main\nSt" give "Depot, 12 MainSt". A
        // null name or address throws because of the !! operator.
        if (task.getName()!!.length == 0) holder.itemView.findViewById<TextView>(R.id.tvAddress).setText(task.getAddress()!!.replace(Regex("\\n"), ""))
        else {
            val taskAddress = task.getName() + ", " + task.getAddress()!!.replace(Regex("\\n"), "")
            holder.tvTaskAddress.setText(taskAddress)
        }
        // Every branch below sets the dot again, so this first-row default is always overridden by
        // the linking status.
        holder.imgDot.setBackgroundResource(if (position == 0) R.drawable.black_color_oval else R.drawable.white_oval_stroke)
        // Values with no matching status give null and get the same middle-of-chain look as the
        // else branch: both connectors visible and an outlined dot.
        val taskLinkingStatus: Constants.TASK_LINKING_STATUS? =
                Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getLinkedStatus())
        if (taskLinkingStatus != null) {
            when (taskLinkingStatus) {
                // The first task of a chain shows only the lower connector with a filled dot; the
                // last task shows only the upper connector with an outlined dot.
                Constants.TASK_LINKING_STATUS.FIRST_TASK -> {
                    holder.vSeparatorBelowDot.visibility = View.VISIBLE
                    holder.vSeparatorAboveDot.visibility = View.GONE
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                }
                Constants.TASK_LINKING_STATUS.LAST_TASK -> {
                    holder.vSeparatorBelowDot.visibility = View.GONE
                    holder.vSeparatorAboveDot.visibility = View.VISIBLE
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                }
                // A task that is the only one has no connectors and a filled dot.
                Constants.TASK_LINKING_STATUS.ONLY_TASK -> {
                    holder.vSeparatorBelowDot.visibility = View.GONE
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                    holder.vSeparatorAboveDot.visibility = View.GONE
                }
                else -> {
                    holder.vSeparatorBelowDot.visibility = View.VISIBLE
                    holder.vSeparatorAboveDot.visibility = View.VISIBLE
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                }
            }
        } else {
            holder.vSeparatorBelowDot.visibility = View.VISIBLE
            holder.vSeparatorAboveDot.visibility = View.VISIBLE
            holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
        }
        // A new listener is set on each bind, and it passes the task captured for this position to
        // editTask.
        holder.rlTask.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.editTask(task)
            }
        })
    }

    override fun getItemCount(): Int {
        return tasksList.size
    }
}
