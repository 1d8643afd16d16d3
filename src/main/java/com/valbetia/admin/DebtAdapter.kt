/*
 * Lists debt entries in a RecyclerView, each row showing a 1-based number, the date, a sales-time
 * name, a direction label and a coloured amount. The sales-time name is looked up in
 * SalesTimeStore on each bind, with fixed fallbacks. A long press offers a single clear action
 * that hands the row's position back through onClearClick, and nothing in this adapter removes the
 * entry or notifies a change itself.
 */
package com.valbetia.admin

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.DebtStore
import com.valbetia.admin.store.SalesTimeStore
import java.text.NumberFormat
import java.util.Locale

/**
 * onClearClick receives an index into debts, so the caller decides what clearing does.
 */
class DebtAdapter(
    private val debts: List<DebtStore.DebtEntry>,
    private val onClearClick: (Int) -> Unit
) : RecyclerView.Adapter<DebtAdapter.DebtViewHolder>() {

    class DebtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIndex: TextView = itemView.findViewById(R.id.tvIndex)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvTimeOfDay: TextView = itemView.findViewById(R.id.tvTimeOfDay)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebtViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_debt, parent, false)
        return DebtViewHolder(view)
    }

    override fun onBindViewHolder(holder: DebtViewHolder, position: Int) {
        val debt = debts[position]
        val nf = NumberFormat.getInstance(Locale.US)
        holder.tvIndex.text = (position + 1).toString()
        holder.tvDate.text = debt.date
        val ctx = holder.itemView.context
        val salesTimes = SalesTimeStore.getSalesTimes(ctx)
        // An id found among the saved sales times shows that entry's name. Otherwise "morning" and
        // "evening" in any letter case map to fixed labels, and any other id is shown as it is.
        val resolvedName = salesTimes.find { it.id == debt.timeOfDay }?.name
            ?: when {
                debt.timeOfDay.equals("morning", ignoreCase = true) -> "မနက်"
                debt.timeOfDay.equals("evening", ignoreCase = true) -> "ညနေ"
                else -> debt.timeOfDay
            }
        holder.tvTimeOfDay.text = resolvedName

        // Only the exact string "payable" counts as payable; every other type, including an
        // unknown one, gets the other label and green.
        val isPayable = debt.type == "payable"
        holder.tvType.text = if (isPayable) "ပေးရန်" else "ရရန်"
        val amountColor = if (isPayable) Color.RED else Color.GREEN
        holder.tvType.setTextColor(amountColor)
        holder.tvAmount.text = nf.format(debt.amount)
        holder.tvAmount.setTextColor(amountColor)


        holder.itemView.setOnLongClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.menu.add("ရှင်းပြီး")
            popup.setOnMenuItemClickListener { item ->
                when (item.title) {
                    "ရှင်းပြီး" -> {
                        // The position captured at bind time is passed, so it matches the list
                        // only while the row has not moved since it was last bound.
                        onClearClick(position)
                        true
                    }
                    else -> false
                }
            }
            popup.show()
            true
        }
    }

    override fun getItemCount(): Int = debts.size
}
