/*
 * Shows one numbered row for each submission of one commission that matches the seller's selected
 * date and sales time, with a tap to open its details and a long press to delete it. onCreate
 * reads the commission id from the intent, builds an anonymous adapter that also implements
 * RefreshableAdapter, and loads it; onResume reloads it, so changes made elsewhere show on return.
 * The adapter keeps only a filtered copy, so both the detail and delete paths find a row's place
 * in the full CommissionStore list with indexOf.
 */
package com.valbetia.admin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class VoucherListActivity : AppCompatActivity() {

    lateinit var rv: RecyclerView
    lateinit var adapter: RecyclerView.Adapter<*>
    lateinit var commissionId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_list)

        // Without the extra, onCreate returns after setting the layout, leaving rv and adapter
        // uninitialized; onResume checks for that before refreshing.
        commissionId = intent.getStringExtra("commissionId") ?: return
        rv = findViewById(R.id.rvVouchers)
        rv.layoutManager = LinearLayoutManager(this)

        adapter = object : RecyclerView.Adapter<VH>(), RefreshableAdapter {
            private var items: MutableList<CommissionStore.Submission> = mutableListOf()

            // Keeps only entries whose date and timeOfDay both equal the saved selection, replaces
            // items as a whole and redraws every row; it runs on first load, on resume and after a
            // delete.
            override fun refreshData() {
                val selectedDate = SellerPrefs.getSelectedDate(this@VoucherListActivity)
                val selectedTimeOfDay = SellerPrefs.getCurrentSalesTimeId(this@VoucherListActivity)
                items = CommissionStore.getSubmissions(commissionId)
                    .filter { it.date == selectedDate && it.timeOfDay == selectedTimeOfDay }
                    .toMutableList()
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_voucher_list_row, parent, false)
                return VH(v)
            }

            override fun getItemCount(): Int = items.size

            override fun onBindViewHolder(holder: VH, position: Int) {
                val s = items[position]
                // Single commission lookup using staticCommissionList
                val c = CommissionActivity.staticCommissionList.find { it.commissionId == commissionId }
                val t12 = to12h(s.timestamp)
                
                // Display name with time
                holder.tvName.text = "အမည် : ${c?.name ?: "-"}" + 
                    if (t12.isNotEmpty()) "   $t12" else ""
                
                // Get sales time name from SalesTimeStore
                val salesTimes = SalesTimeStore.getSalesTimes(holder.itemView.context)
                val currentTime = salesTimes.find { it.id == s.timeOfDay }
                val salesTimeName = currentTime?.name ?: ""
                
                // Check if today and format date
                val isToday = s.date == LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
                val displayText = if (isToday) "ဒီနေ့ - $salesTimeName" else salesTimeName
                // A date that does not parse as ISO is shown as stored rather than reformatted.
                val displayDate = try {
                    LocalDate.parse(s.date)
                        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                } catch (e: Exception) {
                    s.date
                }
                
                holder.tvDate.text = "$displayDate ( $displayText )"

                // Row index (1,2,3, …)
                holder.tvIndex.text = (position + 1).toString()

                // Click to view details
                holder.itemView.setOnClickListener { 
                    val intent = Intent(it.context, VoucherDetailActivity::class.java).apply {
                        putExtra("commissionId", commissionId)
                        putExtra("submissionDate", s.date)
                        putExtra("submissionTimeOfDay", s.timeOfDay)
                        // Passes the index within the full, unfiltered list rather than position;
                        // if s is not found there, indexOf gives -1 and that is what is sent.
                        putExtra("submissionIndex", CommissionStore.getSubmissions(commissionId).indexOf(s))
                    }
                    it.context.startActivity(intent)
                }

                // Long click to show a delete menu
                holder.itemView.setOnLongClickListener {
                    val popup = PopupMenu(it.context, it)
                    popup.menu.add("Delete")
                    popup.setOnMenuItemClickListener { menuItem ->
                        when (menuItem.title) {
                            "Delete" -> {
                                // Get all submissions and find the index of current item
                                val submissions = CommissionStore.getSubmissions(commissionId)
                                // Re-reads the list when the menu item is chosen, so an index
                                // shifted by earlier deletes is not reused; when s is no longer
                                // present, nothing is deleted and no toast shows, though the click
                                // still counts as handled.
                                val index = submissions.indexOf(s)
                                
                                if (index != -1) {
                                    CommissionStore.deleteSubmission(commissionId, index)
                                    // Refresh the entire list
                                    refreshData()
                                    Toast.makeText(it.context, "ဖျက်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    popup.show()
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    true
                }
            }
        }
        rv.adapter = adapter
        (adapter as RefreshableAdapter).refreshData() // Initial load
    }

    override fun onResume() {
        super.onResume()
        // Without a commission id onCreate leaves the adapter unset, and there is nothing to refresh.
        if (::adapter.isInitialized) (adapter as RefreshableAdapter).refreshData()
    }

    /** Convert 24-hour “HH:mm:ss” → 12-hour “h:mm:ss a” */
    private fun to12h(ts: String): String = if (ts.isBlank()) "" else try {
        // For example "14:05:09" becomes "2:05:09 PM"; Locale.US keeps the AM/PM marker in
        // English, and a blank or unparsable time gives "" so the name line shows no time.
        val inFmt  = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val outFmt = SimpleDateFormat("h:mm:ss a", Locale.US)
        outFmt.format(inFmt.parse(ts))
    } catch (_: Exception) { "" }

    /**
     * Lets onCreate and onResume call refreshData through the adapter field, whose declared type
     * is the plain RecyclerView.Adapter.
     */
    interface RefreshableAdapter { fun refreshData() }

    /** Row views: index, date, and name/time */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvIndex: TextView = itemView.findViewById(R.id.tvIndex)
    }
}
