/*
 * Shows each string of a fixed list in a TextView inflated from item_number_3d. It forwards taps,
 * and long presses when a long-click callback is given, with that item's string. Items are read
 * only by position from numbers.
 */
package com.valbetia.admin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class NumberAdapter(
    private val numbers: List<String>,
    private val onNumberClick: (String) -> Unit,
    private val onNumberLongClick: ((String) -> Unit)?
) : RecyclerView.Adapter<NumberAdapter.NumberViewHolder>() {

    class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the root of item_number_3d to be a TextView; any other root throws
         * ClassCastException when a holder is created.
         */
        val numberText: TextView = itemView as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_number_3d, parent, false)
        return NumberViewHolder(view)
    }

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        val number = numbers[position]
        holder.numberText.text = number
        
        // Listeners are set again on every bind, so a recycled holder reports the number it
        // currently shows, not the one it was first bound to.
        holder.numberText.setOnClickListener {
            onNumberClick(number)
        }
        
        holder.numberText.setOnLongClickListener {
            onNumberLongClick?.invoke(number)
            // Returning true consumes the long press even when onNumberLongClick is null, so a
            // plain click does not also fire afterwards.
            true
        }
    }

    override fun getItemCount(): Int = numbers.size
}
