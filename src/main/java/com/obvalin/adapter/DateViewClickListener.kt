package com.obvalin.adapter

import android.os.Bundle
import android.view.View
import com.obvalin.activities.EditScheduleActivity
import com.obvalin.activities.ScheduleActivity
import com.obvalin.appdata.AccessControl
import com.obvalin.appdata.AppManager
import com.obvalin.model.availability.Day
import com.obvalin.utility.Transition

/**
 * A tap on a date opens that day of the schedule for editing (result 528), when access control
 * allows it, the same way a tap on its availability row does.
 */
class DateViewClickListener(private val activity: ScheduleActivity, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val availabilityData = activity.getAvailabilityData() ?: return
        if (!AccessControl.isUpdateSchedule(activity, availabilityData.isEdit())) return
        AppManager.getInstance().logFirebaseEvent("sched_date_selected")
        // Dates past the schedule's day count wrap back onto its days.
        val pos = if (position >= activity.NO_OF_DAYS) position % activity.NO_OF_DAYS else position
        val bundle = Bundle()
        bundle.putSerializable(Day::class.java.name, availabilityData.getDays()[pos])
        Transition.transitForResult(activity, EditScheduleActivity::class.java, ScheduleActivity.REQUEST_EDIT_SCHEDULE, bundle)
    }
}
