package com.obvalin.customview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * A Conditional custom field of a task: a yes/no box whose saved value shows its dependent fields
 * (the fields named in its dependents) when "true" and hides them otherwise.
 */
class CustomFieldConditionalView(context: Context) : CustomField.Listener {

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
        setChecked(savedData.equals("true", true))
        editable = task.isEditable(customField, requiredFlag)
        checkIcon.setOnClickListener { onCheckClicked() }
        showProgress(true)
        requiredView.visibility = if (task.isShowRequired(customField, requiredFlag)) View.VISIBLE else View.GONE
        // The dependents are siblings of this view, so they are only reachable once it is attached.
        itemView.post { refreshDependents(savedData) }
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
                CustomFieldConditionalViewResolver(this, activity, false, true, data, isChecked))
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
     * Shows the dependent fields drawn beside this one when value is "true", else hides them.
     */
    fun refreshDependents(value: String) {
        val parent = itemView.parent as? ViewGroup ?: return
        val dependents = customField.dependents
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.tag != null && dependents.contains(child.tag)) {
                child.visibility = if (value.equals("true", true)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Keeps the new state on the field and the task in the local store, to be sent later.
     */
    fun cacheOffline(isChecked: Boolean) {
        val data = isChecked.toString()
        customField.setFleet_data(data)
        customField.setData(data)
        customField.setNeedsUpdate(true)
        savedData = data
        RealmOperations.updateRealmDatabase(activity, task)
        requiredView.visibility = if (task.isShowRequired(customField, requiredFlag)) View.VISIBLE else View.GONE
        refreshDependents(savedData)
    }

    override fun getItemView(): View = itemView

    override fun getStatus(): Constants.ActionEvent = actionEvent

    override fun reflect(customField: CustomField) {
        this.customField = customField
    }

    override fun getView(): Any = this
}
