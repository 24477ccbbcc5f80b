/*
 * An alert listener that does nothing, and never uses the DocumentPickTask it holds.
 */
package com.obvalin.activities

import android.os.Bundle

import com.obvalin.dialog.AlertDialog

class UnsupportedDocumentAlertListener(private val documentPickTask: DocumentPickTask) : AlertDialog.Listener {
    override fun performPostAlertAction(requestCode: Int, data: Bundle?) {

    }
}
