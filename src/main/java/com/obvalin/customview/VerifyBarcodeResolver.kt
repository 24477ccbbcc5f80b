/*
 * Handles the response to a barcode verification request for a CustomFieldVerifyBarcodeView. On
 * success the barcode is stored on the custom field and the task is persisted. On either outcome
 * the required marker is refreshed from the task's rules. Progress and error display are handled
 * by the ResponseResolver base class.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View
import com.obvalin.database.RealmOperations
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Log

internal class VerifyBarcodeResolver(
        private val view: CustomFieldVerifyBarcodeView,
        activity: Activity?,
        showProgress: Boolean?,
        showError: Boolean?,
        private val barcode: String
) : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

    /**
     * Writes barcode into the field before the Realm update so the saved task carries it, then
     * recomputes the required marker.
     */
    override fun success(response: CommonResponse?) {
        view.adapter?.notifyDataSetChanged()
        view.customField.fleet_data = barcode
        RealmOperations.updateTaskIfExist(view.activity, view.task)
        view.requiredView.visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    }

    override fun failure(e: APIError?) {
        // A null error logs an empty message. The field's fleet_data is left unchanged, so the
        // required marker reflects its earlier value.
        Log.e("--->>>", if (e != null) e.message else "")
        view.requiredView.visibility = if (view.task.isShowRequired(view.customField, view.isEditTask)) View.VISIBLE else View.GONE
    }

}
