/*
 * Dialog callback that, once confirmed, marks the image item as deleting and asks the adapter to
 * remove the row at the stored position; the negative choice does nothing.
 */
package com.obvalin.adapter

import android.os.Bundle

import com.obvalin.appdata.Constants
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.AddImageItem

internal class AddedImagesAdapterDeleteListener
    (private val adapter: AddedImagesAdapter,
     private val addImageItem: AddImageItem,
     private val position: Int) : OptionsDialog.Listener {

    override fun performPositiveAction(code: Int, data: Bundle?) {
        addImageItem.event = Constants.ActionEvent.DELETING
        adapter.deleteItem(position)
    }

    override fun performNegativeAction(code: Int, data: Bundle?) {}
}
