package com.obvalin.customview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.Task

/**
 * A Checkbox custom field of a task. A tap flips the box and sends "true" or "false"; the icon's
 * tag holds the drawable shown, so a failed save can flip it back.
 */
class CustomFieldCheckBox(context: Context) : CustomField.Listener {

    val activity: Activity? = context as Activity
    val callback: CustomViewListener = context as CustomViewListener
    val requiredFlag: Boolean = CustomFieldSupport.isEditTask(context)
    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_check, null)
    private val tvLabel: TextView = itemView.findViewById(R.id.tvFieldLabel)
    val checkIcon: ImageView = itemView.findViewById(R.id.imgFieldCheck)
    val progressView: View = itemView.findViewById(R.id.pbField)
    val requiredView: View = itemView.findViewById(R.id.tvFieldRequired)
    lateinit var customField: CustomField
    lateinit var task: Task
    var savedData: String = ""
    var actionEvent: Constants.ActionEvent = Constants.ActionEvent.NONE
    private var editable = false

    override fun render(instance: CustomField): View {
        customField = instance
        customField.setListener(this)
        task = callback.currentTask
        itemView.tag = customField.label
        CustomFieldSupport.setLabel(tvLabel, customField)
        savedData = CustomFieldSupport.getValue(customField)
        setChecked(savedData.equals("true", true) || savedData == "1")
        editable = task.isEditable(customField, requiredFlag)
        checkIcon.setOnClickListener { onCheckClicked() }
        showProgress(true)
        requiredView.visibility = if (task.isShowRequired(customField, requiredFlag)) View.VISIBLE else View.GONE
        return itemView
    }

    private fun setChecked(isChecked: Boolean) {
        val icon = if (isChecked) R.drawable.custom_field_check_icon else R.drawable.custom_field_uncheck_icon
        checkIcon.tag = icon
        checkIcon.setImageResource(icon)
    }

    private fun onCheckClicked() {
        if (actionEvent == Constants.ActionEvent.UPDATING) return
        val isChecked = checkIcon.tag != R.drawable.custom_field_check_icon
        setChecked(isChecked)
        val data = isChecked.toString()
        customField.setUpdatedValue(data)
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            actionEvent = Constants.ActionEvent.SUCCESSFUL
            cacheOffline(isChecked)
            return
        }
        actionEvent = Constants.ActionEvent.UPDATING
        showProgress(false)
        CustomFieldSupport.save(activity!!, task, customField, data,
                CustomFieldCheckBoxResolver(this, activity, false, true, isChecked, data))
    }

    /**
     * false while a save runs (spinner, no taps), true once it has ended.
     */
    fun showProgress(done: Boolean) {
        progressView.visibility = if (done) View.GONE else View.VISIBLE
        checkIcon.visibility = if (done) View.VISIBLE else View.INVISIBLE
        checkIcon.isClickable = done && editable
    }

    /**
     * Keeps the new state on the field and the task in the local store, to be sent later.
     */
    fun cacheOffline(isChecked: Boolean) {
        if (isChecked) {
            customField.setFleet_data(isChecked.toString())
        } else {
            customField.setFleet_data("")
            customField.setData("")
        }
        customField.setNeedsUpdate(true)
        savedData = isChecked.toString()
        RealmOperations.updateRealmDatabase(activity, task)
        requiredView.visibility = if (task.isShowRequired(customField, requiredFlag)) View.VISIBLE else View.GONE
    }

    override fun getItemView(): View = itemView

    override fun getStatus(): Constants.ActionEvent = actionEvent

    override fun reflect(customField: CustomField) {
        this.customField = customField
    }

    override fun getView(): Any = this
}
