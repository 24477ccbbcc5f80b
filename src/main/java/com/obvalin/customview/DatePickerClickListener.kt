/*
 * Opens a DatePickerFragment when a template text field is clicked. The selectable range is
 * limited by the field's data_type, and any date already stored on the view is preselected. The
 * template view is registered as the fragment's listener, so it receives the picked date.
 */
package com.obvalin.customview

import android.os.Handler
import android.view.View
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.utility.Utils

internal class DatePickerClickListener(private val templateView: SignupTemplateTextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        Utils.hideSoftKeyboard(templateView.activity, templateView.textView)
        // Removing the listener and restoring it after 1000 ms keeps a quick second tap from
        // showing a second picker.
        templateView.textView.setOnClickListener(null)
        Handler().postDelayed({ templateView.textView.setOnClickListener(templateView.clickListener) }, 1000)
        val datePickerTag = templateView.datePickerTag
        val fragment = DatePickerFragment()
        fragment.setListener(templateView)
        val now = System.currentTimeMillis()
        // Any other data_type gets no bounds. For the Past types the upper bound is one minute
        // after now, so now = 1,000,000 gives a max of 1,060,000.
        when (templateView.field.data_type) {
            "Date-Future" -> fragment.setMinDate(now)
            "Date-Past" -> fragment.setMaxDate(now + 60*1000)
            "Date-Today" -> {
                fragment.setMinDate(now)
                fragment.setMaxDate(now)
            }
            "Datetime-Future" -> fragment.setMinDate(System.currentTimeMillis())
            "Datetime-Past" -> fragment.setMaxDate(now + 60*1000)
        }
        // A preset date is passed only when year and day are positive and the month (0-based) is not negative.
        if (templateView.year > 0 && templateView.month >= 0 && templateView.day > 0) {
            fragment.setDay(templateView.day)
            fragment.setMonth(templateView.month)
            fragment.setYear(templateView.year)
        }
        fragment.show(templateView.activity.supportFragmentManager, datePickerTag)
    }
}
