/*
 * Shows one card per commission in a RecyclerView and works out each card's totals at bind time.
 * The totals come from the CommissionStore submissions whose date and sales-time id match the
 * values currently held in SellerPrefs. Those preferences are read again on every bind, so the
 * figures reflect whatever context was selected when the row was last bound. Taps on the name, the
 * counters, the debt label and the add/paste icons open other activities with the commission id as
 * an extra. A long press offers edit or delete, and delete clears the store, then the shared
 * static list in CommissionActivity, then this adapter's own list.
 */
package com.valbetia.admin

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs
import java.text.NumberFormat
import java.util.Locale

/**
 * The list is read by position on every bind, and rows can be removed from it only when the passed
 * instance is in fact a MutableList.
 */
class CommissionAdapter(
    private val commissions: List<Commission>
) : RecyclerView.Adapter<CommissionAdapter.CommissionViewHolder>() {

    /**
     * Looks up every child view once per inflated row, so a rebind only sets text and listeners.
     */
    class CommissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val commissionInfo: TextView = itemView.findViewById(R.id.tvCommissionInfo)
        val commissionName: TextView = itemView.findViewById(R.id.tvCommissionName)
        val addItem: ImageView = itemView.findViewById(R.id.ivAddItem)
        val pasteItem: ImageView = itemView.findViewById(R.id.ivPaste)
        val totalValue: TextView = itemView.findViewById(R.id.tvTotalValue)
        val commissionValue: TextView = itemView.findViewById(R.id.tvCommissionValue)
        val netValue: TextView = itemView.findViewById(R.id.tvNetValue)
        val ledger: TextView = itemView.findViewById(R.id.tvLedger)
        val voucher: TextView = itemView.findViewById(R.id.tvVoucher)
        val debt: TextView = itemView.findViewById(R.id.tvDebt)
    }

    /**
     * The id is the hash of commissionId widened to Long, so two ids whose hashes are equal give
     * the same item id.
     */
    override fun getItemId(position: Int): Long = commissions[position].commissionId.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommissionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_commission, parent, false)
        return CommissionViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommissionViewHolder, position: Int) {
        val commission = commissions[position]

        // Info / Name
        holder.commissionInfo.text = "ကော်မရှင်ခ : ${commission.commissionRate}%"
        holder.commissionName.text = "အမည်: ${commission.name}"

        holder.commissionName.setOnClickListener { v ->
            val ctx = v.context
            val intent = Intent(ctx, VoucherListActivity::class.java)
            intent.putExtra("commissionId", commission.commissionId)
            ctx.startActivity(intent)
        }

        // --- Totals (FILTER BY CURRENT CONTEXT) ---
        val ctx = holder.itemView.context
        val selectedDate = SellerPrefs.getSelectedDate(ctx)
        val currentTime = SellerPrefs.getCurrentSalesTimeId(ctx)
        // A submission counts only when both its date and its timeOfDay equal the current
        // preferences; with no match the list is empty and every figure below comes out as 0.
        val subs = CommissionStore.getSubmissions(commission.commissionId).filter { it.date == selectedDate && it.timeOfDay == currentTime }

        val totalSum = subs.sumOf { it.total.toLong() }
        // A rate that is blank or not a whole number, such as "7.5", parses to null and falls back
        // to 0, so the commission is 0 and net equals the total.
        val rate = commission.commissionRate.toLongOrNull() ?: 0L
        // Multiplying before dividing keeps precision until the end, and Long division truncates:
        // totals 1000 and 2500 give 3500, rate 10 gives 350 and net 3150, while a total of 3333 at
        // rate 10 gives 333.
        val commissionSum = (totalSum * rate) / 100
        val net = totalSum - commissionSum

        // --- Ledger = count of distinct numbers across the filtered submissions ---
        val linkedParts = subs.flatMap { it.items.map { pair -> pair.first } }
        // The first value of each item pair is the number, and the set drops repeats, so items 12,
        // 12 and 45 spread over two vouchers count as 2.
        val ledgerCount = linkedParts.toSet().size

        // --- Voucher = submission count ---
        val voucherCount = subs.size

        // Locale.US fixes the grouping separator as a comma, so 3500 shows as 3,500 whatever the
        // device locale.
        val nf = NumberFormat.getInstance(Locale.US)
        holder.totalValue.text = nf.format(totalSum)
        holder.commissionValue.text = nf.format(commissionSum)
        holder.netValue.text = nf.format(net)

        holder.ledger.text = "ဂဏန်း = $ledgerCount"
        holder.ledger.setOnClickListener { v ->
            val ctx = v.context
            val intent = Intent(ctx, NumberListActivity::class.java)
            intent.putExtra("commissionId", commission.commissionId)
            ctx.startActivity(intent)
        }

        holder.voucher.text = "ဘောင်ချာ = $voucherCount"
        holder.voucher.setOnClickListener { v ->
            val ctx = v.context
            val intent = Intent(ctx, VoucherListActivity::class.java)
            intent.putExtra("commissionId", commission.commissionId)
            ctx.startActivity(intent)
        }

        // Debt button (navigate to DebtListActivity)
        holder.debt.text = "အကြွေး"
        holder.debt.setOnClickListener { v ->
            val ctx = v.context
            val intent = Intent(ctx, DebtListActivity::class.java)
            intent.putExtra("commissionId", commission.commissionId)
            // The debt list also receives the commission name, while the other screens opened here
            // get only the id.
            intent.putExtra("commissionName", commission.name)
            ctx.startActivity(intent)
        }


        // Returning true consumes the long press. The menu choice is matched on its title text, so
        // the strings added here and the ones compared below must stay identical.
        holder.itemView.setOnLongClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.menu.add("Edit")
            popup.menu.add("Delete")
            popup.setOnMenuItemClickListener { item ->
                when {
                    item.title == "Edit" -> {
                        val intent = Intent(v.context, AddCommissionActivity::class.java)
                        intent.putExtra("editCommissionId", commission.commissionId)
                        v.context.startActivity(intent)
                        true
                    }
                    item.title == "Delete" -> {
                        // Use adapterPosition which reflects current layout state
                        val pos = holder.adapterPosition
                        // The position is read when Delete is chosen, not at bind time, and
                        // NO_POSITION means the row is already leaving the layout, so nothing is
                        // deleted.
                        try {
                            if (pos == RecyclerView.NO_POSITION) return@setOnMenuItemClickListener true

                            // 1) persistent removal from CommissionStore
                            CommissionStore.deleteAllForCommission(commission.commissionId)

                            // 2) removal from CommissionActivity static list
                            CommissionActivity.staticCommissionList.removeAll { it.commissionId == commission.commissionId }

                            // 3) persist the updated static list
                            CommissionDataStore.save(CommissionActivity.staticCommissionList)

                            // 4) update adapter list: only if commissions is a MutableList
                            val mutable = commissions as? MutableList<Commission>
                            // Removing by the same position keeps the backing list aligned with
                            // the layout; when the cast gives null the list is left as it is.
                            if (mutable != null && pos in mutable.indices) mutable.removeAt(pos)

                            // 5) notify adapter about removal so subsequent items stay in sync
                            notifyItemRemoved(pos)
                            // itemCount is read after the removal, so with five rows and pos 1 it
                            // is 4, and rows 1 to 3 are rebound to refresh their contents.
                            val moved = itemCount - pos
                            if (moved > 0) notifyItemRangeChanged(pos, moved)
                        } catch (t: Throwable) {
                            // If anything goes wrong, refresh the whole list
                            notifyDataSetChanged()
                        }
                        // Returning true marks the item as handled even when the deletion fell
                        // back to a full refresh.
                        true
                    }
                    else -> false
                }
            }
            popup.show()
            true
        }


        // Add/Paste
        holder.addItem.setOnClickListener { v ->
            val intent = Intent(v.context, KeypadActivity::class.java)
            // The keypad screen gets the same "commissionId" extra key that the list and paste
            // screens use.
            intent.putExtra("commissionId", commission.commissionId)
            v.context.startActivity(intent)
        }

        holder.pasteItem.setOnClickListener { v ->
            val i = Intent(v.context, PasteActivity::class.java)
            i.putExtra("commissionId", commission.commissionId)
            v.context.startActivity(i)
        }
    }

    override fun getItemCount(): Int = commissions.size
}
