package com.obvalin.customview

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * A Checkbox custom field of a task. A tap flips the box and sends "true" or "false"; the icon's
 * tag holds the drawable shown, so a failed save can flip it back.
 */
open class CustomFieldCheckBox(context: Context) : CustomFieldSupport(context, R.layout.layout_custom_field_check) {

    val callback: CustomViewListener get() = taskListener
    val checkIcon: ImageView = fieldView.findViewById(R.id.imgFieldCheck)
    val progressView: View = fieldView.findViewById(R.id.pbField)
    var savedData: String = ""
    var actionEvent: Constants.ActionEvent = Constants.ActionEvent.NONE
    private var editable = false

    override fun render(instance: CustomField): View {
        bind(instance)
        savedData = getValue(customField)
        setChecked(isTrue(savedData))
        editable = task.isEditable(customField, isEditTask)
        checkIcon.setOnClickListener { onCheckClicked() }
        showProgress(true)
        showRequired()
        return fieldView
    }

    /**
     * Whether a saved value means checked.
     */
    protected open fun isTrue(value: String) = value.equals("true", true) || value == "1"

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
        save(activity, task, customField, data, resolver(isChecked, data))
    }

    /**
     * Handles the reply to saving data, the new checked state.
     */
    protected open fun resolver(isChecked: Boolean, data: String): ResponseResolver<CommonResponse?> =
        CustomFieldCheckBoxResolver(this, activity, false, true, isChecked, data)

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
    open fun cacheOffline(isChecked: Boolean) {
        if (isChecked) {
            customField.setFleet_data(isChecked.toString())
        } else {
            customField.setFleet_data("")
            customField.setData("")
        }
        customField.setNeedsUpdate(true)
        savedData = isChecked.toString()
        RealmOperations.updateRealmDatabase(activity, task)
        showRequired()
    }

    override fun getStatus(): Constants.ActionEvent = actionEvent
}
