/*
 * Forwards a click to the drop-down's anchor view only when the field is not read-only.
 */
package com.obvalin.customview

import android.view.View

internal class DropDownClickListener(
    private val dropDown: SignupTemplateDropDown
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!dropDown.field.isReadOnly) {
            dropDown.anchor.performClick()
        }
    }
}
