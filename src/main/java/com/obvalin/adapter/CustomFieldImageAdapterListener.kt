/*
 * Handles the confirmation dialog for deleting one image of a custom field: a positive answer
 * marks the adapter's field as current, then deletes the image at the stored position, while a
 * negative answer does nothing.
 */
package com.obvalin.adapter

import android.os.Bundle

import com.obvalin.dialog.OptionsDialog
import com.obvalin.utility.Log

class CustomFieldImageAdapterListener internal constructor(adapter: CustomFieldImageAdapter, private val position: Int) : OptionsDialog.Listener {
    private val adapter: CustomFieldImageAdapter = adapter

    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
        adapter.customViewListener.setCurrentTaskCustomField(adapter.customField)
        adapter.customViewListener.deleteCustomFieldImage(position)
        Log.e(adapter.TAG, "Position :: $position")
    }

    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {

    }
}
