/*
 * A resolver that ignores both outcomes of a request. The activity and the loader and error flags
 * only reach the base ResponseResolver, and taskActivity is never used.
 */
package com.obvalin.activities

import android.app.Activity

import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class EmptyCommonResolver(private val taskActivity: TaskDetailsActivity, activity: Activity, showLoader: Boolean, showError: Boolean) : ResponseResolver<CommonResponse>(activity, showLoader, showError) {

    override fun success(commonResponse: CommonResponse) {

    }

    override fun failure(error: APIError) {
    }

}
