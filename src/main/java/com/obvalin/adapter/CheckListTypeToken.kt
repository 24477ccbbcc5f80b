/*
 * Gson type token describing a list of nullable checklist items, used for generic deserialization.
 */
package com.obvalin.adapter

import com.google.gson.reflect.TypeToken
import com.obvalin.model.CustomFieldCheckListItem

internal class CheckListTypeToken(private val adapter: CheckListAdapter) : TypeToken<ArrayList<CustomFieldCheckListItem?>?>()
