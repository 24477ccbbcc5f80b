/*
 * Shows the field's current value and takes a new one either from typing, through a TextWatcher,
 * or, for date fields, through onDateSet; both routes end in setValue, which writes fleet_data and
 * data together. render must run first, since field and datePickerTag are lateinit. year, month
 * and day hold the last parsed or picked date and stay 0 until one is known.
 */
package com.obvalin.customview

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.model.CustomField
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A text or date field of the sign-up template. A date field (data_type "Date…") opens the date
 * picker on a tap and keeps the date as "yyyy-MM-dd"; any other field keeps what is typed. The
 * value goes into the field's fleet_data and data.
 */
class SignupTemplateTextView(context: Context) : CustomField.Listener, DatePickerDialog.OnDateSetListener {

    val activity: FragmentActivity = context as FragmentActivity
    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_signup_template_text, null)
    private val tvLabel: TextView = itemView.findViewById(R.id.tvFieldLabel)
    val textView: EditText = itemView.findViewById(R.id.etSignupText)
    val clickListener: View.OnClickListener = DatePickerClickListener(this)
    lateinit var field: CustomField
    lateinit var datePickerTag: String
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0

    /**
     * Case-insensitive prefix test, so "Date" and "date_time" both count; a null data_type is not
     * a date.
     */
    private val isDate: Boolean
        get() = this.field.data_type?.startsWith("Date", true) == true

    override fun render(instance: CustomField): View {
        field = instance
        field.setListener(this)
        datePickerTag = "signup_date_" + instance.label
        CustomFieldSupport.setLabel(tvLabel, instance)
        val value = CustomFieldSupport.getValue(instance)
        // The text is set before any watcher is added, so showing the stored value does not write
        // it back.
        textView.setText(value)
        textView.isEnabled = !instance.isReadOnly
        if (isDate) {
            // Typed text is not accepted: the picker sets the date.
            textView.isFocusable = false
            textView.inputType = InputType.TYPE_NULL
            textView.setOnClickListener(clickListener)
            readDate(value)
        } else {
            textView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    setValue(s.toString().trim())
                }
            })
        }
        return itemView
    }

    /**
     * Parses with Locale.ENGLISH and leaves year, month and day unchanged when the value is empty
     * or not in yyyy-MM-dd form; month is Calendar's 0-based month, so March is kept as 2.
     */
    private fun readDate(value: String) {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(value)!!
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        } catch (e: Exception) {
            // no date set yet
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        this.year = year
        this.month = month
        this.day = dayOfMonth
        // DatePicker months are 0-based like Calendar's, so they pass straight to calendar.set;
        // the time of day stays the current one, but the pattern prints only the date.
        val calendar = Calendar.getInstance()
        calendar.set(year, month, dayOfMonth)
        val date = SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(calendar.time)
        // No TextWatcher is added for date fields, so this setText does not write the value again;
        // setValue stores it once.
        textView.setText(date)
        setValue(date)
    }

    private fun setValue(value: String) {
        field.fleet_data = value
        field.data = value
    }

    override fun getItemView(): View = itemView

    /**
     * Counts as done once getValue is non-empty, which after setValue means fleet_data.
     */
    override fun getStatus(): Constants.ActionEvent =
            if (CustomFieldSupport.getValue(field).isEmpty()) Constants.ActionEvent.NONE else Constants.ActionEvent.SUCCESSFUL

    override fun reflect(customField: CustomField) {
        field = customField
    }

    override fun getView(): Any = this

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd"
    }
}
