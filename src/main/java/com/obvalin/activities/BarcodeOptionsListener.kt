package com.obvalin.activities

import android.os.Bundle
import com.google.zxing.integration.android.IntentIntegrator
import com.obvalin.dialog.OptionsDialog
import com.obvalin.utility.Utils

/**
 * Options dialog listener for barcodes.
 *
 * @see [OptionsDialog]
 */
internal class BarcodeOptionsListener
/**
 * Instantiates a new Barcode options listener.
 *
 * @param activity the current activity reference
 */
(
        /**
         * The current activity reference
         */
        private val activity: TaskDetailsActivity) : OptionsDialog.Listener {

    override fun performPositiveAction(dialogueId: Int, bundle: Bundle?) {
        activity.getAppManager().logFirebaseEvent("barcode_add_scan")
        //Open camera to scan the barcode
        val integrator = IntentIntegrator(activity)
        // Unlocking orientation lets the scanner follow device rotation instead of staying in one
        // orientation.
        integrator.setOrientationLocked(false)
        // The scan result comes back through the activity's onActivityResult.
        integrator.initiateScan()
    }

    override fun performNegativeAction(dialogueId: Int, bundle: Bundle?) {
        activity.getAppManager().logFirebaseEvent("barcode_add_manual")
        // Manual entry only applies to the barcode field request
        if (activity.getRequestCode() == TaskDetailsActivity.REQUEST_BARCODE) {
            Utils.showSoftKeyboard(activity)
            // The barcode field may be null, and then nothing is added, but the keyboard has
            // already been shown.
            if (activity.getBarcodeField() != null) {
                activity.getBarcodeField()!!.addBarcodeManually()
            }
        }
    }
}
