/*
 * Shows a list of DateData as date labels for a ScheduleActivity. Each row shows the date string
 * and is enabled only while the activity's availability data is in edit mode. Taps are forwarded,
 * with the row's position, to a DateViewClickListener.
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.ScheduleActivity
import com.obvalin.model.availability.DateData

class DateViewAdapter(private val activity: Activity, private val arrayListDates: ArrayList<DateData>) : RecyclerView.Adapter<DateViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewAdapter.ViewHolder {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.date_view_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val dateData = arrayListDates[position]
        viewHolder.tvDate.text = dateData.date
        // The host passed in must be a ScheduleActivity, or this cast throws, and its
        // availabilityData must be set before any row binds.
        val scheduleActivity = activity as ScheduleActivity
        viewHolder.tvDate.isEnabled = scheduleActivity.availabilityData!!.isEdit
        // The position is captured at bind time, so the listener acts on the row index as it was
        // bound.
        viewHolder.tvDate.setOnClickListener(DateViewClickListener(scheduleActivity, position))
    }

    override fun getItemCount(): Int {
        return arrayListDates.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate = itemView.findViewById(com.uberz.agent.R.id.tvDate) as TextView

    }
}
