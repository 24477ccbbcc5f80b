package com.obvalin.customview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.Task
import com.obvalin.model.verifybarcode.Datum
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient

/**
 * A Barcode (verify) custom field of a task: the barcodes to verify (its data, a JSON list of
 * [Datum]) with a tick once verified, and an entry that checks a typed code with the
 * backend (task/verify_barcode); a verified code becomes the field's fleet_data.
 */
class CustomFieldVerifyBarcodeView(context: Context) : CustomField.Listener {

    val activity: Activity? = context as Activity
    private val host: CustomViewListener = context as CustomViewListener
    val isEditTask: Boolean = CustomFieldSupport.isEditTask(context)
    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_verify_barcode, null)
    private val tvLabel: TextView = itemView.findViewById(R.id.tvFieldLabel)
    private val rvBarcodes: RecyclerView = itemView.findViewById(R.id.rvFieldBarcodes)
    private val etBarcode: EditText = itemView.findViewById(R.id.etFieldBarcode)
    private val btnVerify: View = itemView.findViewById(R.id.btnFieldVerify)
    val requiredView: View = itemView.findViewById(R.id.tvFieldRequired)
    lateinit var task: Task
    lateinit var customField: CustomField
    var adapter: RecyclerView.Adapter<*>? = null
    private val barcodes = ArrayList<Datum>()

    init {
        rvBarcodes.layoutManager = LinearLayoutManager(context)
        btnVerify.setOnClickListener { verifyBarcode(etBarcode.text.toString()) }
    }

    override fun render(instance: CustomField): View {
        customField = instance
        customField.setListener(this)
        task = host.currentTask
        itemView.tag = instance.label
        CustomFieldSupport.setLabel(tvLabel, instance)
        barcodes.clear()
        try {
            val list: List<Datum>? = Gson().fromJson(instance.data, DatumListTypeToken(this).type)
            if (list != null) barcodes.addAll(list)
        } catch (e: Exception) {
            // no barcodes to show
        }
        adapter = BarcodeAdapter()
        rvBarcodes.adapter = adapter
        val editable = task.isEditable(instance, isEditTask)
        etBarcode.visibility = if (editable) View.VISIBLE else View.GONE
        btnVerify.visibility = if (editable) View.VISIBLE else View.GONE
        requiredView.visibility = if (task.isShowRequired(customField, isEditTask)) View.VISIBLE else View.GONE
        return itemView
    }

    /**
     * Checks code with the backend; the answer goes to VerifyBarcodeResolver.
     */
    fun verifyBarcode(code: String) {
        val barcode = code.trim()
        if (barcode.isEmpty()) return
        val activity = this.activity ?: return
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.job_id)
                .add("custom_field_label", customField.label)
                .add("barcode", barcode)
                .build()
        RestClient.getApiInterface(activity).verifyBarcode(params.map)
                .enqueue(VerifyBarcodeResolver(this, activity, true, true, barcode))
        etBarcode.setText("")
    }

    override fun getItemView(): View = itemView

    /**
     * Verifying is a single request whose loader blocks the page, so nothing is pending here.
     */
    override fun getStatus(): com.obvalin.appdata.Constants.ActionEvent = com.obvalin.appdata.Constants.ActionEvent.NONE

    override fun reflect(customField: CustomField) {
        this.customField = customField
    }

    override fun getView(): Any = this

    /**
     * One row per barcode to verify; verified ones (by the server's list or the code just
     * verified) end with a tick.
     */
    private inner class BarcodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val barcode = barcodes[position]
            val verified = !barcode.fleet_data.isNullOrEmpty() || barcode.data == customField.fleet_data
            holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                    if (verified) barcode.data + "  \u2713" else barcode.data
        }

        override fun getItemCount(): Int = barcodes.size
    }
}
