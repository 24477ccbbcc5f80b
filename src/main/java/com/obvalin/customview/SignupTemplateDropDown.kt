/*
 * Builds a Spinner list of a placeholder plus the parsed options, preselects the entry equal to
 * fleet_data and writes each later choice back into fleet_data. field is lateinit, so render must
 * run before getStatus; reflect only swaps the field object, and the selection listener, which
 * reads field when it fires, then writes into the new field while the options stay those parsed at
 * render.
 */
package com.obvalin.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.model.CustomField

/**
 * A drop-down field of the sign-up template. Its options are the field's data (a JSON list or
 * comma-separated text); the chosen one becomes its fleet_data. A tap anywhere on the row opens
 * the list, unless the field is read-only.
 */
class SignupTemplateDropDown(context: Context) : CustomField.Listener {

    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_signup_template_drop_down, null)
    private val tvLabel: TextView = itemView.findViewById(R.id.tvFieldLabel)
    val anchor: Spinner = itemView.findViewById(R.id.spSignupOptions)
    lateinit var field: CustomField

    init {
        itemView.setOnClickListener(DropDownClickListener(this))
    }

    override fun render(instance: CustomField): View {
        field = instance
        field.setListener(this)
        CustomFieldSupport.setLabel(tvLabel, instance)
        // The first entry stands for "nothing chosen".
        val options = arrayListOf(itemView.context.getString(R.string.select_option_text))
        options.addAll(parseOptions(instance.data))
        anchor.adapter = ArrayAdapter(itemView.context, android.R.layout.simple_spinner_dropdown_item, options)
        // indexOf gives -1 for a stored value that is not among the options and 0 for one equal to
        // the placeholder text; both select the placeholder.
        val chosen = options.indexOf(instance.fleet_data ?: "")
        anchor.setSelection(if (chosen > 0) chosen else 0)
        anchor.isEnabled = !instance.isReadOnly
        anchor.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so choosing it clears the value instead of
                // storing the prompt text.
                field.fleet_data = if (position > 0) options[position] else ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        return itemView
    }

    /**
     * A JSON string list is tried first; text Gson cannot read that way, such as "Red,
     * Blue,,Green", is split on commas with blanks dropped, giving Red, Blue and Green.
     */
    private fun parseOptions(data: String?): List<String> {
        if (data.isNullOrBlank()) return emptyList()
        return try {
            Gson().fromJson<List<String>>(data, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            data.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }
    }

    override fun getItemView(): View = itemView

    /**
     * Reads fleet_data at call time, so it follows the latest choice.
     */
    override fun getStatus(): Constants.ActionEvent =
            if (field.fleet_data.isNullOrEmpty()) Constants.ActionEvent.NONE else Constants.ActionEvent.SUCCESSFUL

    override fun reflect(customField: CustomField) {
        field = customField
    }

    override fun getView(): Any = this
}
