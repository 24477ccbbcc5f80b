/*
 * Gives Gson the full generic type ArrayList<CustomFieldCheckListItem>, so checklist JSON
 * deserializes into typed items.
 */
package com.obvalin.customview

import com.google.gson.reflect.TypeToken
import com.obvalin.model.CustomFieldCheckListItem
import java.util.ArrayList

internal class AgentChecklistTypeToken(
    private val checklist: SignupTemplateChecklist
) : TypeToken<ArrayList<CustomFieldCheckListItem>>() {

}
