/*
 * Turns a fixed list of SalesTime into item_sales_time rows showing a running number, the name,
 * the commission and the multiplier. Tapping a row passes its item to the onItemClick callback.
 * The list is never changed here, so the caller refreshes the screen by setting a new adapter.
 */
package com.valbetia.admin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class SalesTimeAdapter(
    private val salesTimes: List<SalesTime>,
    private val onItemClick: (SalesTime) -> Unit
) : RecyclerView.Adapter<SalesTimeAdapter.ViewHolder>() {

    /**
     * Looks up the four text views once for each inflated row, so binding does not search the view
     * tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvIndex: TextView = view.findViewById(R.id.tvIndex)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvCommission: TextView = view.findViewById(R.id.tvCommission)
        val tvMultiplier: TextView = view.findViewById(R.id.tvMultiplier)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sales_time, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val salesTime = salesTimes[position]
        // Adds one to the zero-based position, so the first row shows 1.
        holder.tvIndex.text = "${position + 1}"
        holder.tvName.text = salesTime.name
        // If commission is fractional, toInt drops the fraction, so 12.9 shows as 12.
        holder.tvCommission.text = salesTime.commission.toInt().toString()
        holder.tvMultiplier.text = salesTime.multiplier.toString()

        // Sets the listener again on every bind, so a recycled row reports its current item and
        // not an earlier one.
        holder.itemView.setOnClickListener {
            onItemClick(salesTime)
        }
    }

    override fun getItemCount() = salesTimes.size
}
