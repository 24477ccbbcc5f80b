/*
 * Shows one row per availability entry, colouring up to four status dots from that entry's
 * sub-entries, and opens the schedule editor when a row is tapped. The adapter expects to be
 * hosted by ScheduleActivity: the click handler casts the activity and reads its availability data
 * and day count, so row positions must map onto that activity's days. updateList swaps the whole
 * backing list and redraws every row.
 */
package com.obvalin.adapter

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.EditScheduleActivity
import com.obvalin.activities.ScheduleActivity
import com.obvalin.appdata.AccessControl
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.model.availability.AvailabilityCustomData
import com.obvalin.model.availability.Day
import com.obvalin.utility.Transition

class AvailabilityAdapter(private val activity: Activity, private var availabilityList: ArrayList<AvailabilityCustomData>) : RecyclerView.Adapter<AvailabilityAdapter.ViewHolder>() {

    /**
     * Holds the tappable row container and the four status dots, which onBindViewHolder fills in
     * order.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        val llParent: RelativeLayout
        var vStatus: View
        var vStatus2: View
        var vStatus3: View
        var vStatus4: View

        constructor(itemView: View) : super(itemView) {
            llParent = itemView.findViewById(R.id.llParent) as RelativeLayout
            vStatus = itemView.findViewById(com.uberz.agent.R.id.vStatus)
            vStatus2 = itemView.findViewById(R.id.vStatus2)
            vStatus3 = itemView.findViewById(R.id.vStatus3)
            vStatus4 = itemView.findViewById(R.id.vStatus4)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityAdapter.ViewHolder {
        val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.availability_item, parent, false)
        // Every row gets a minimum width of 600 pixels, whatever the parent's size.
        itemView.setMinimumWidth(600)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var v: View? = null
        // Sub-entry indexes 0 to 3 pick the first to fourth dot in order.
        for (i in 0 until availabilityList[position].getAvailabilityCustomDatas().size) {
            when (i) {
                0 -> v = holder.vStatus
                1 -> v = holder.vStatus2
                2 -> v = holder.vStatus3
                3 -> v = holder.vStatus4
            }
            // A code with no matching status, or a status other than the three handled here,
            // leaves that dot's background unchanged.
            val availableStatus = Constants.AvailableStatus.getStatusByCode(availabilityList[position].getAvailabilityCustomDatas()[i].getAvailableStatus())
            if (availableStatus != null) {
                when (availableStatus) {
                    Constants.AvailableStatus.AVAILABLE -> v!!.setBackgroundResource(R.drawable.available_oval)
                    Constants.AvailableStatus.UNAVAILABLE -> v!!.setBackgroundResource(R.drawable.unavailable_oval)
                    Constants.AvailableStatus.BUSY -> v!!.setBackgroundResource(R.drawable.busy_oval)
                    else -> {}
                }
            }
        }
        holder.llParent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val scheduleActivity = activity as ScheduleActivity
                // The editor opens only when AccessControl allows a schedule update for the
                // availability data's edit flag; otherwise the tap does nothing.
                if (AccessControl.isUpdateSchedule(activity, scheduleActivity.getAvailabilityData()!!.isEdit())) {
                    AppManager.getInstance().logFirebaseEvent("sched_date_selected")
                    val bundle = Bundle()
                    // wrap positions beyond the schedule's day count back onto its days
                    var pos = position
                    // For example, with NO_OF_DAYS of 7, position 9 becomes day 2; positions below
                    // the day count are used as they are.
                    if (pos >= scheduleActivity.NO_OF_DAYS) {
                        pos = position % scheduleActivity.NO_OF_DAYS
                    }
                    // The chosen Day is stored serialized, keyed by its class name, and the editor
                    // is started for a result with REQUEST_EDIT_SCHEDULE, so the result returns to
                    // ScheduleActivity under that code.
                    bundle.putSerializable(Day::class.java.name, scheduleActivity.getAvailabilityData()!!.getDays().get(pos))
                    Transition.transitForResult(activity, EditScheduleActivity::class.java, ScheduleActivity.REQUEST_EDIT_SCHEDULE, bundle)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return availabilityList.size
    }

    /**
     * Keeps the given list reference rather than a copy, then redraws all rows.
     */
    fun updateList(availabilityList: ArrayList<AvailabilityCustomData>) {
        this.availabilityList = availabilityList
        notifyDataSetChanged()
    }
}
