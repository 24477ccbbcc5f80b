/*
 * Gson TypeToken that captures ArrayList<String>, so a JSON array parses into a string list.
 */
package com.obvalin.customview

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

internal class DocumentTypeToken(
    /**
     * Variable [CustomFieldDocumentView]
     */
    private val view: CustomFieldDocumentView) : TypeToken<ArrayList<String>>()
