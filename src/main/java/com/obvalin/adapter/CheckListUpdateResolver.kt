/*
 * Completes one checklist update request. Either way, it lowers the adapter's pending count, hides
 * the row's progress bar and enables the view again. On success, the sent data becomes the stored
 * and updated value of the current task's custom field, which is then marked as not needing an
 * update, and the task is written to Realm if it exists. A network error on a task that needs
 * caching hands the data to adapter.cacheData. Any other failure reverts the check.
 */
package com.obvalin.adapter

import android.app.Activity
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatCheckBox

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.model.CustomFieldCheckListItem
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

internal class CheckListUpdateResolver : ResponseResolver<CommonResponse> {
    private val adapter: CheckListAdapter
    private val data: String
    private val progressBar: ProgressBar
    private val checkListItem: CustomFieldCheckListItem
    private val view: View
    private val cbCheckListItem: AppCompatCheckBox

    constructor(adapter: CheckListAdapter, activity: Activity, showLoader: Boolean, showError: Boolean, data: String, progressBar: ProgressBar, view: View,
                checkListItem: CustomFieldCheckListItem, cbCheckListItem: AppCompatCheckBox) : super(activity, showLoader, showError) {
        this.adapter = adapter
        this.data = data
        this.progressBar = progressBar
        this.checkListItem = checkListItem
        this.view = view
        this.cbCheckListItem = cbCheckListItem
    }

    override fun success(commonResponse: CommonResponse) {
        adapter.setEvent(Constants.ActionEvent.SUCCESSFUL)
        val customField = adapter.getActivity().getCurrentTaskCustomField()
        customField.setFleet_data(data)
        customField.setUpdatedValue(data)
        customField.setNeedsUpdate(false)
        adapter.pendingCount--
        progressBar.setVisibility(View.GONE)
        view.setEnabled(true)
        RealmOperations.updateTaskIfExist(adapter.getActivity(), adapter.getActivity().getCurrentTask())
    }

    override fun failure(error: APIError) {
        progressBar.setVisibility(View.GONE)
        view.setEnabled(true)
        adapter.pendingCount--
        if (AppManager.getInstance().isCachingRequiredForTask(adapter.getActivity()) && Codes.StatusCode.get(error.getStatusCode()) === Codes.StatusCode.NETWORK_ERROR) {
            adapter.cacheData(data)
        } else {
            // Both lines read the box's current state, so the item's text is set to the opposite
            // first and then the box flips; for example, a checked box stores "false" and becomes
            // unchecked.
            checkListItem.setCheck("" + !cbCheckListItem.isChecked())
            cbCheckListItem.isChecked = !cbCheckListItem.isChecked()
        }
    }
}
