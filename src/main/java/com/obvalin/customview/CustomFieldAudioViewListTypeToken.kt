/*
 * Gives Gson the full ArrayList<String> type for parsing generic lists.
 */
package com.obvalin.customview

import com.google.gson.reflect.TypeToken

internal class CustomFieldAudioViewListTypeToken(private val view: CustomFieldAudioView) : TypeToken<ArrayList<String>>()
