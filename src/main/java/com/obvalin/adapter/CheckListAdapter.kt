package com.obvalin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.customview.CustomFieldSupport
import com.obvalin.database.RealmOperations
import com.obvalin.model.CustomField
import com.obvalin.model.CustomFieldCheckListItem
import com.obvalin.structure.CustomFieldActivity

/**
 * The items of a Checklist custom field of a task, one check box each. Every tap sends the whole
 * list (JSON of [CustomFieldCheckListItem]) as the field's value, or keeps it in the local store
 * when caching is required.
 */
class CheckListAdapter(private val activity: CustomFieldActivity, private val customField: CustomField) :
        RecyclerView.Adapter<CheckListAdapter.ViewHolder>() {

    private val items: ArrayList<CustomFieldCheckListItem?> = parseItems()
    private val editable = activity.currentTask.isEditable(customField, CustomFieldSupport.isEditTask(activity))

    /**
     * Updates sent and not yet answered.
     */
    var pendingCount = 0
    private var event: Constants.ActionEvent = Constants.ActionEvent.NONE

    private fun parseItems(): ArrayList<CustomFieldCheckListItem?> {
        return try {
            Gson().fromJson(CustomFieldSupport.getValue(customField), CheckListTypeToken(this).type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_check_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position] ?: return
        holder.checkBox.text = item.value
        holder.checkBox.isChecked = item.isChecked
        holder.checkBox.isEnabled = editable
        holder.progressBar.visibility = View.GONE
        holder.checkBox.setOnClickListener(CheckListItemClickListener(this, holder, item))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Sends the list with the item's new state; the box stays disabled until the answer.
     */
    fun updateCheck(v: View, progressBar: ProgressBar, checkBox: AppCompatCheckBox, item: CustomFieldCheckListItem) {
        activity.setCurrentTaskCustomField(customField)
        val data = Gson().toJson(items, CheckListTypeToken(this).type)
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            pendingCount--
            cacheData(data)
            return
        }
        event = Constants.ActionEvent.UPDATING
        progressBar.visibility = View.VISIBLE
        v.isEnabled = false
        CustomFieldSupport.save(activity, activity.currentTask, customField, data,
                CheckListUpdateResolver(this, activity, false, true, data, progressBar, v, item, checkBox))
    }

    fun setEvent(event: Constants.ActionEvent) {
        this.event = event
    }

    fun getEvent(): Constants.ActionEvent = event

    /**
     * The host page: it holds the task and the field being changed.
     */
    fun getActivity(): CustomFieldActivity = activity

    /**
     * Keeps the list on the field and the task in the local store, to be sent later.
     */
    fun cacheData(data: String) {
        event = Constants.ActionEvent.SUCCESSFUL
        customField.setFleet_data(data)
        customField.setUpdatedValue(data)
        customField.setNeedsUpdate(true)
        RealmOperations.updateRealmDatabase(activity, activity.currentTask)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.cbCheckListItem)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbCheckListItem)
    }
}
