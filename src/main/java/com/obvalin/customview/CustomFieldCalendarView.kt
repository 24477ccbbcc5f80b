/*
 * Shows a task's date or date-time custom field and saves the value picked for it. render reads
 * the stored value into year, month, day and the shown text, and lets the date text take taps only
 * when the field is editable. onDateSet receives the chosen date. For Datetime types it first asks
 * for the time, then hands a Calendar to saveDate. saveDate either caches the value locally or
 * sends it through CustomFieldSupport.save, and actionEvent records which path ran so that
 * getStatus can report it.
 */
package com.obvalin.customview

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.database.RealmOperations
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.Task
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A date custom field of a task (Date, Date-Past, Date-Future, Date-Today, Datetime-Past,
 * Datetime-Future). A tap opens the date picker (a Datetime field then asks the time); the value
 * is stored as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" in English and shown in the app's locale.
 */
class CustomFieldCalendarView(context: Context) : DatePickerDialog.OnDateSetListener, CustomField.Listener {

    /**
     * The context must be an Activity, a FragmentActivity and a CustomViewListener at once, or one
     * of these casts throws while the view is being built.
     */
    val activity: Activity? = context as Activity
    val fragmentActivity: FragmentActivity = context as FragmentActivity
    val dialogActivity: FragmentActivity = fragmentActivity
    val callback: CustomViewListener = context as CustomViewListener
    val isEditTask: Boolean = CustomFieldSupport.isEditTask(context)
    val fieldView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_date, null)
    private val tvLabel: TextView = fieldView.findViewById(R.id.tvFieldLabel)
    val dateTextView: TextView = fieldView.findViewById(R.id.tvFieldDate)
    /**
     * The date text itself is the tap target, so setting its listener to null is what disables
     * taps.
     */
    val clickableView: View = dateTextView
    val progressView: View = fieldView.findViewById(R.id.pbField)
    val requiredView: View = fieldView.findViewById(R.id.tvFieldRequired)
    val clickListener: View.OnClickListener = CustomFieldCalendarViewClickListener(this)
    lateinit var customField: CustomField
    lateinit var task: Task
    lateinit var fragmentTag: String
    /**
     * NONE until a save starts, SUCCESSFUL after a local cache, UPDATING once a request has been
     * sent.
     */
    var actionEvent: Constants.ActionEvent = Constants.ActionEvent.NONE
    /**
     * Stays empty when the stored value is empty or matches neither stored pattern, so the text
     * shows blank.
     */
    var displayedDate: String = ""
    var year: Int = 0
    /**
     * Zero-based, as Calendar.MONTH is (January is 0).
     */
    var month: Int = 0
    var day: Int = 0

    /**
     * A case-insensitive prefix test, so "Datetime-Past" counts and "Date-Past" does not; a null
     * data_type counts as date-only.
     */
    private val isDateTime: Boolean
        get() = customField.data_type?.startsWith("Datetime", true) == true

    override fun render(instance: CustomField): View {
        customField = instance
        customField.setListener(this)
        task = callback.currentTask
        fragmentTag = "date_" + customField.label
        // The label is the view's tag; CustomFieldConditionalView finds its dependent fields by
        // matching these tags.
        fieldView.tag = customField.label
        CustomFieldSupport.setLabel(tvLabel, customField)
        val saved = parse(customField.fleet_data)
        if (saved != null) {
            year = saved.get(Calendar.YEAR)
            month = saved.get(Calendar.MONTH)
            day = saved.get(Calendar.DAY_OF_MONTH)
            displayedDate = format(saved, Dependencies.getLocale(fieldView.context))
        }
        dateTextView.text = displayedDate
        // With a null listener, taps on a field that cannot be edited do nothing.
        clickableView.setOnClickListener(if (task.isEditable(customField, isEditTask)) clickListener else null)
        requiredView.visibility = if (task.isShowRequired(customField, isEditTask)) View.VISIBLE else View.GONE
        return fieldView
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        this.year = year
        this.month = month
        this.day = dayOfMonth
        val calendar = Calendar.getInstance()
        // Seconds are zeroed, so a date-only value is midnight of the chosen day.
        calendar.set(year, month, dayOfMonth, 0, 0, 0)
        if (isDateTime) {
            // The time dialog starts at the current time, not the stored one, and the date is held
            // in the captured calendar. If the dialog is dismissed without a choice, nothing is
            // saved.
            TimePickerDialog(activity, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                saveDate(calendar)
            }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(activity)).show()
        } else {
            saveDate(calendar)
        }
    }

    private fun saveDate(calendar: Calendar) {
        // The stored form is always English, so parse can read it back whatever the app locale.
        // Hour 14 and minute 30 are stored as "14:30" and shown as "02:30 PM".
        val dateInEnglish = format(calendar, Locale.ENGLISH, true)
        val dateInLocale = format(calendar, Dependencies.getLocale(fieldView.context))
        dateTextView.text = dateInLocale
        customField.setUpdatedValue(dateInEnglish)
        // The caching path returns before any request, so the status is SUCCESSFUL at once.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            actionEvent = Constants.ActionEvent.SUCCESSFUL
            cacheOffline(dateInEnglish)
            return
        }
        actionEvent = Constants.ActionEvent.UPDATING
        progressView.visibility = View.VISIBLE
        // Taps wait for the answer; the resolver gives the listener back.
        clickableView.setOnClickListener(null)
        CustomFieldSupport.save(activity!!, task, customField, dateInEnglish,
                CustomFieldCalendarViewResolver(this, activity, false, true, dateInEnglish, dateInLocale))
    }

    /**
     * Keeps the date on the field and the task in the local store, to be sent later.
     */
    fun cacheOffline(dateInEnglish: String) {
        customField.setFleet_data(dateInEnglish)
        customField.setNeedsUpdate(true)
        // Keeps displayedDate equal to the text saveDate has just shown.
        displayedDate = dateTextView.text.toString()
        RealmOperations.updateRealmDatabase(activity, task)
        // Re-checked because the field now holds a value.
        requiredView.visibility = if (task.isShowRequired(customField, isEditTask)) View.VISIBLE else View.GONE
    }

    /**
     * @param stored the stored form ("yyyy-MM-dd[ HH:mm]") when true, else the shown one
     */
    private fun format(calendar: Calendar, locale: Locale, stored: Boolean = false): String {
        val pattern = when {
            stored -> if (isDateTime) STORED_DATE_TIME else STORED_DATE
            // The shown time always uses a 12-hour clock, even when the time picker ran in 24-hour
            // mode.
            isDateTime -> "dd MMM yyyy, hh:mm a"
            else -> "dd MMM yyyy"
        }
        return SimpleDateFormat(pattern, locale).format(calendar.time)
    }

    private fun parse(value: String?): Calendar? {
        if (value.isNullOrEmpty()) return null
        // Order matters. SimpleDateFormat.parse need not consume the whole string, so "yyyy-MM-dd"
        // tried first would read a date-time value and silently drop its time.
        for (pattern in arrayOf(STORED_DATE_TIME, STORED_DATE)) {
            try {
                val calendar = Calendar.getInstance()
                // A value that does not match throws ParseException, which is caught below.
                calendar.time = SimpleDateFormat(pattern, Locale.ENGLISH).parse(value)!!
                return calendar
            } catch (e: Exception) {
                // try the next form
            }
        }
        return null
    }

    override fun getItemView(): View = fieldView

    override fun getStatus(): Constants.ActionEvent = actionEvent

    /**
     * Only swaps the field object; the views keep what render last drew.
     */
    override fun reflect(customField: CustomField) {
        this.customField = customField
    }

    override fun getView(): Any = this

    companion object {
        /**
         * format and parse share these patterns so that stored values round-trip.
         */
        private const val STORED_DATE = "yyyy-MM-dd"
        private const val STORED_DATE_TIME = "yyyy-MM-dd HH:mm"
    }
}
