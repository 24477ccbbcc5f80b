/*
 * Hands Gson the full generic type List<Datum>, so a JSON array deserializes into typed Datum
 * items.
 */
package com.obvalin.customview

import com.google.gson.reflect.TypeToken
import com.obvalin.model.verifybarcode.Datum

internal class DatumListTypeToken(
    private val view: CustomFieldVerifyBarcodeView
) : TypeToken<List<Datum>>() {

}
