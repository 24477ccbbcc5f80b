package com.obvalin.customview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvalin.database.RealmOperations
import com.obvalin.model.CustomField
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * A Conditional custom field of a task: a yes/no box whose saved value shows its dependent fields
 * (the fields named in its dependents) when "true" and hides them otherwise.
 */
class CustomFieldConditionalView(context: Context) : CustomFieldCheckBox(context) {

    override fun render(instance: CustomField): View {
        super.render(instance)
        // The dependents are siblings of this view, so they are only reachable once it is attached.
        fieldView.post { refreshDependents(savedData) }
        return fieldView
    }

    override fun isTrue(value: String) = value.equals("true", true)

    override fun resolver(isChecked: Boolean, data: String): ResponseResolver<CommonResponse?> =
        CustomFieldConditionalViewResolver(this, activity, false, true, data, isChecked)

    /**
     * Shows the dependent fields drawn beside this one when value is "true", else hides them.
     */
    fun refreshDependents(value: String) {
        val parent = fieldView.parent as? ViewGroup ?: return
        val dependents = customField.dependents
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.tag != null && dependents.contains(child.tag)) {
                child.visibility = if (isTrue(value)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Keeps the new state on the field and the task in the local store, to be sent later.
     */
    override fun cacheOffline(isChecked: Boolean) {
        val data = isChecked.toString()
        customField.setFleet_data(data)
        customField.setData(data)
        customField.setNeedsUpdate(true)
        savedData = data
        RealmOperations.updateRealmDatabase(activity, task)
        showRequired()
        refreshDependents(savedData)
    }
}
