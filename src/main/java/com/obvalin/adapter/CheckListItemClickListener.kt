/*
 * On a checkbox tap, adds one pending update to the adapter, stores the box's new state on the
 * item as the text "true" or "false", and passes the row's views and item to adapter.updateCheck.
 */
package com.obvalin.adapter

import android.view.View

import com.obvalin.model.CustomFieldCheckListItem
import com.obvalin.utility.Log

internal class CheckListItemClickListener(private val adapter: CheckListAdapter, private val viewHolder: CheckListAdapter.ViewHolder,
                                          private val checkListItem: CustomFieldCheckListItem) : View.OnClickListener {

    override fun onClick(v: View) {
        Log.i("onClick", "==" + viewHolder.checkBox.isChecked())
        adapter.pendingCount++
        checkListItem.setCheck("" + viewHolder.checkBox.isChecked())
        adapter.updateCheck(v, viewHolder.progressBar, viewHolder.checkBox, checkListItem)
    }
}
