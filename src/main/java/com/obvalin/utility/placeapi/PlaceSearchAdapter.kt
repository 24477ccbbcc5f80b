/*
 * Shows Predictions rows from item_place_search with name and address text. A row click passes
 * that row's prediction to OnItemListener.onAddressSelected. A null list, whether given to the
 * constructor or to refreshAdapterDataSet, becomes an empty list, so the count is then 0. A
 * refresh swaps the list reference and redraws every row.
 */
package com.obvalin.utility.placeapi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.utility.placeapi.model.Predictions

/**
 * Lists place predictions by name and address; a tap hands the prediction to the listener.
 */
class PlaceSearchAdapter(private val listener: OnItemListener, predictions: ArrayList<Predictions>?) :
        RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder>() {

    private var predictions: ArrayList<Predictions> = predictions ?: ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_place_search, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes the current list. That list must not change size without a notify, or
        // this lookup can go out of bounds.
        val prediction = predictions[position]
        holder.tvName.text = prediction.name
        holder.tvAddress.text = prediction.address
        // The lambda captures the prediction object rather than the position, so a click reports
        // the item bound at that moment.
        holder.itemView.setOnClickListener { listener.onAddressSelected(prediction) }
    }

    override fun getItemCount(): Int {
        return predictions.size
    }

    /**
     * Replaces the shown predictions; null empties the list.
     */
    fun refreshAdapterDataSet(predictions: ArrayList<Predictions>?) {
        // The caller's list is kept, not copied. Later edits to it show only after another notify.
        this.predictions = predictions ?: ArrayList()
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvPlaceName)
        val tvAddress: TextView = itemView.findViewById(R.id.tvPlaceAddress)
    }

    interface OnItemListener {
        fun onAddressSelected(prediction: Predictions)
    }
}
