package com.obvalin.customview

import android.os.Handler
import android.view.View
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.utility.Utils

internal class CustomFieldCalendarViewClickListener(private val calendarView: CustomFieldCalendarView) : View.OnClickListener {

    override fun onClick(v: View) {
        //close keyboard if previously open in some field
        Utils.hideSoftKeyboard(calendarView.activity, calendarView.fieldView)
        //disable click event for 1 second so that click is not registered twice.
        calendarView.clickableView.setOnClickListener(null)
        // Re-attaches the listener after 1000 ms, so any further tap in that window is ignored.
        Handler().postDelayed({ calendarView.clickableView.setOnClickListener(calendarView.clickListener) }, 1000)
        val fragment = DatePickerFragment()
        fragment.setListener(calendarView)
        // The !! throws if the task has no date. startDate is epoch millis.
        val startDate = calendarView.callback.currentTask
            .getOnlyDateOfTask(calendarView.activity)!!.time
        // Bounds: Date-Past allows up to startDate + 86,340,000 ms (23 h 59 min); Datetime-Past
        // allows 60,000 ms past now.
        when (calendarView.customField.data_type) {
            "Date-Future" -> fragment.setMinDate(startDate)
            "Datetime-Past" -> fragment.setMaxDate(System.currentTimeMillis() + 1 * 60 * 1000L)
            "Datetime-Future" -> fragment.setMinDate(System.currentTimeMillis())
            "Date-Today" -> {
                fragment.setMinDate(startDate)
                fragment.setMaxDate(startDate)
            }
            "Date-Past" -> {fragment.setMaxDate(startDate + 23 * 60 * 60 * 1000 + 59 * 60 * 1000L)}
        }
        // Day and year must be positive and the month (0-based) not negative to preselect;
        // otherwise the picker keeps its own default.
        if (calendarView.year > 0 && calendarView.month >= 0 && calendarView.day > 0) {
            fragment.setDay(calendarView.day)
            fragment.setMonth(calendarView.month)
            fragment.setYear(calendarView.year)
        }
        if (calendarView.callback is TaskDetailsActivity) {
            fragment.show(calendarView.fragmentActivity.supportFragmentManager, calendarView.fragmentTag)
        }
        if (calendarView.isEditTask) {
            fragment.show(calendarView.dialogActivity.supportFragmentManager, calendarView.fragmentTag)
        }
    }
}
