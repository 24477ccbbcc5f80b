package com.obvalin.fragment.picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Date picker dialog. The preset date and the bounds are set before show(); a bound of 0 means
 * none. The picked date goes to the listener (month 0-based, as DatePicker gives it).
 */
class DatePickerFragment : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var minDate: Long = 0
    private var maxDate: Long = 0
    private var year: Int = -1
    private var month: Int = -1
    private var day: Int = -1

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
    }

    fun setDay(day: Int) {
        this.day = day
    }

    fun setMonth(month: Int) {
        this.month = month
    }

    fun setYear(year: Int) {
        this.year = year
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a preset date the picker opens on today.
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(requireActivity(), listener,
                if (year > 0) year else calendar.get(Calendar.YEAR),
                if (month >= 0) month else calendar.get(Calendar.MONTH),
                if (day > 0) day else calendar.get(Calendar.DAY_OF_MONTH))
        if (minDate > 0) dialog.datePicker.minDate = minDate
        if (maxDate > 0) dialog.datePicker.maxDate = maxDate
        return dialog
    }
}
