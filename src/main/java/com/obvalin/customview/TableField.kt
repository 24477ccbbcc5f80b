package com.obvalin.customview

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.obvalin.R
import com.obvalin.activities.SubTaskActivity
import com.obvalin.model.subtask.Body
import com.obvalin.model.subtask.Head
import com.obvalin.utility.placeapi.PlaceSearchActivity

/**
 * Draws one cell of a table row: its column label and its value. An editable cell takes typed text
 * into the cell's updated value; an editable location cell opens place search for the row instead
 * (result 520, the row index under "position").
 */
class TableField(private val activity: SubTaskActivity) {

    /**
     * @param locationMap the last place picked ({add, lat, lng}); the picked cell already holds it
     */
    fun render(body: Body, head: Head, isEditTask: Boolean, locationMap: LinkedTreeMap<String, String>?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_table_field, null)
        val tvLabel = view.findViewById<TextView>(R.id.tvTableLabel)
        val tvValue = view.findViewById<TextView>(R.id.tvTableValue)
        val etValue = view.findViewById<EditText>(R.id.etTableValue)
        tvLabel.text = head.label ?: body.head
        val editable = body.isEditable && head.isEditable
        val isLocation = "location".equals(head.type, true)

        if (isLocation) {
            tvValue.text = getAddress(body)
            tvValue.visibility = View.VISIBLE
            etValue.visibility = View.GONE
            if (editable) {
                tvValue.setHint(R.string.pick_place_text)
                tvValue.setOnClickListener {
                    val intent = Intent(activity, PlaceSearchActivity::class.java)
                    intent.putExtra("position", body.position)
                    activity.startActivityForResult(intent, 520)
                }
            }
        } else if (editable) {
            tvValue.visibility = View.GONE
            etValue.visibility = View.VISIBLE
            if ("number".equals(head.type, true)) {
                etValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            // An edit not yet saved is shown over the stored value.
            etValue.setText(body.updatedValue ?: body.getVal(""))
            etValue.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    body.updatedValue = s.toString()
                }
            })
        } else {
            tvValue.visibility = View.VISIBLE
            etValue.visibility = View.GONE
            tvValue.text = body.getVal("")
        }
        return view
    }

    /**
     * The address of a location cell: its loc, else the "add" of its value, else its plain value.
     */
    private fun getAddress(body: Body): String {
        if (!body.loc.isNullOrEmpty()) return body.loc
        try {
            val value = Gson().fromJson(body.getVal(""), LinkedTreeMap::class.java)
            val address = value?.get("add")
            if (address != null && address.toString().isNotEmpty()) return address.toString()
        } catch (e: Exception) {
            // Not a location value: the plain text is shown below.
        }
        return body.getVal("")
    }
}
