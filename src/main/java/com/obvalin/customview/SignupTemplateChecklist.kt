package com.obvalin.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.google.gson.Gson
import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.model.CustomField
import com.obvalin.model.CustomFieldCheckListItem

/**
 * A checklist field of the sign-up template: a header with an arrow that folds the list of items
 * away or opens it, and one check box per item. The items (JSON of [CustomFieldCheckListItem],
 * from fleet_data, else data) are written back to fleet_data on every tap.
 */
class SignupTemplateChecklist(context: Context) : CustomField.Listener {

    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_signup_template_checklist, null)
    private val tvLabel: TextView = itemView.findViewById(R.id.tvFieldLabel)
    val arrow: View = itemView.findViewById(R.id.imgChecklistArrow)
    val body: LinearLayout = itemView.findViewById(R.id.llChecklistBody)
    private lateinit var field: CustomField
    private var items = ArrayList<CustomFieldCheckListItem>()

    init {
        itemView.findViewById<View>(R.id.llChecklistHeader).setOnClickListener { toggle() }
    }

    override fun render(instance: CustomField): View {
        field = instance
        field.setListener(this)
        CustomFieldSupport.setLabel(tvLabel, instance)
        items = readItems(instance)
        drawItems()
        return itemView
    }

    /**
     * The agent's list when there is one, else the template's.
     */
    private fun readItems(customField: CustomField): ArrayList<CustomFieldCheckListItem> {
        return try {
            val list: ArrayList<CustomFieldCheckListItem>? = if (customField.hasFleetData()) {
                Gson().fromJson(customField.fleet_data, AgentChecklistTypeToken(this).type)
            } else {
                Gson().fromJson(customField.data, TemplateChecklistTypeToken(this).type)
            }
            list ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun drawItems() {
        body.removeAllViews()
        for (item in items) {
            val checkBox = AppCompatCheckBox(itemView.context)
            checkBox.text = item.value
            checkBox.isChecked = item.isChecked
            checkBox.isEnabled = !field.isReadOnly
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.setCheck(isChecked.toString())
                field.fleet_data = Gson().toJson(items, SavedChecklistTypeToken(this).type)
            }
            body.addView(checkBox)
        }
    }

    /**
     * Folds the list away (hidden once the fade ends) or opens it; the arrow turns over.
     */
    private fun toggle() {
        if (body.visibility == View.VISIBLE) {
            val hide = AlphaAnimation(1f, 0f)
            hide.duration = ANIMATION_TIME
            hide.setAnimationListener(HideAnimationListener(this))
            body.startAnimation(hide)
        } else {
            body.visibility = View.VISIBLE
            val show = AlphaAnimation(0f, 1f)
            show.duration = ANIMATION_TIME
            body.startAnimation(show)
        }
        val turn = RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        turn.duration = ANIMATION_TIME
        turn.setAnimationListener(ToggleArrowAnimationListener(this))
        arrow.startAnimation(turn)
    }

    override fun getItemView(): View = itemView

    override fun getStatus(): Constants.ActionEvent =
            if (items.any { it.isChecked }) Constants.ActionEvent.SUCCESSFUL else Constants.ActionEvent.NONE

    /**
     * Takes the field's state again, for example after the page restored it.
     */
    override fun reflect(customField: CustomField) {
        field = customField
        items = try {
            Gson().fromJson(customField.fleet_data, RestoredChecklistTypeToken(this).type) ?: readItems(customField)
        } catch (e: Exception) {
            readItems(customField)
        }
        drawItems()
    }

    override fun getView(): Any = this

    companion object {
        private const val ANIMATION_TIME = 200L
    }
}
