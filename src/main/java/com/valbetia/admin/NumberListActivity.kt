/*
 * Shows the numbers and their summed amounts for one commission id taken from the intent, limited
 * to the seller's selected date and sales time, with a total, a commission cut and a net figure.
 * onCreate binds the views and builds an anonymous adapter that also implements
 * AdapterWithRefresh, so the activity reaches the rows and reloads them through that interface.
 * refreshData pulls aggregated rows from CommissionStore, sorts them and writes the three totals.
 * onResume reloads again, and a copy button puts the current rows and totals on the clipboard.
 */
package com.valbetia.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs

class NumberListActivity : AppCompatActivity() {
    lateinit var commissionId: String
    lateinit var rv: RecyclerView
    lateinit var tvTotal: TextView
    lateinit var tvCommission: TextView
    lateinit var tvNet: TextView
    lateinit var adapter: RecyclerView.Adapter<VH>

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.tvNum)
        val amount: TextView = v.findViewById(R.id.tvAmount)
    }

    /**
     * The adapter field is typed as a plain RecyclerView.Adapter<VH>, so callers cast to this
     * interface to read the rows or reload them.
     */
    interface AdapterWithRefresh {
        val data: List<Pair<String, Int>>
        fun refreshData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_list)

        // With no commissionId extra, onCreate returns here, before any view lookup or adapter
        // creation.
        commissionId = intent.getStringExtra("commissionId") ?: return

        rv = findViewById(R.id.rvNumbers)
        tvTotal = findViewById(R.id.tvTotal)
        tvCommission = findViewById(R.id.tvCommission)
        tvNet = findViewById(R.id.tvNet)

        rv.layoutManager = LinearLayoutManager(this)
        adapter = object : RecyclerView.Adapter<VH>(), AdapterWithRefresh {
            override var data: List<Pair<String, Int>> = emptyList()

            override fun refreshData() {
                val date = SellerPrefs.getSelectedDate(this@NumberListActivity)
                val time = SellerPrefs.getCurrentSalesTimeId(this@NumberListActivity)
                // Date and sales time are read from SellerPrefs on every refresh, so a change made
                // elsewhere shows up when the screen resumes.
                data = CommissionStore.getAggregatedNumbers(commissionId, date, time)
                    .sortedByDescending { it.second }   // highest amount first
                // Rebinds every visible row, because the whole list is replaced rather than
                // edited.
                notifyDataSetChanged()

                // Look up this commission's rate
                val commissionRate = CommissionActivity.staticCommissionList
                    .firstOrNull { it.commissionId == commissionId }
                    ?.commissionRate?.toLongOrNull() ?: 0L

                // The rate comes from CommissionActivity.staticCommissionList matched by id. A
                // missing entry or a non-numeric rate gives 0, so the commission is 0 and net
                // equals total.
                val totalAmount = data.sumOf { it.second }.toLong()
                // Integer division truncates, for example a total of 1250 at rate 15 gives 18750 /
                // 100 = 187 and a net of 1063.
                val commissionAmount = (totalAmount * commissionRate) / 100
                val netAmount = totalAmount - commissionAmount

                tvTotal.text = "$totalAmount"
                tvCommission.text = "$commissionAmount"
                tvNet.text = "$netAmount"
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_number_row, parent, false)
                return VH(v)
            }
            override fun onBindViewHolder(holder: VH, position: Int) {
                // Each row is a (number, amount) pair.
                val (n, a) = data[position]
                holder.num.text = n
                holder.amount.text = "$a"
            }
            override fun getItemCount(): Int = data.size
        }
        rv.adapter = adapter

        // Force the first load immediately
        (adapter as AdapterWithRefresh).refreshData()

        // Copy button logic
        findViewById<View>(R.id.btnCopy).setOnClickListener {
            // Uses the rows from the last refresh; nothing is fetched again on click.
            val data = (adapter as AdapterWithRefresh).data

            // Repeats the rate lookup and arithmetic from refreshData so the copied totals match
            // the ones on screen.
            val commissionRate = CommissionActivity.staticCommissionList
                .firstOrNull { it.commissionId == commissionId }
                ?.commissionRate?.toLongOrNull() ?: 0L

            val totalAmount = data.sumOf { pair -> pair.second }.toLong()
            val commissionAmount = (totalAmount * commissionRate) / 100
            val netAmount = totalAmount - commissionAmount

            val sb = StringBuilder()
            // One line per row, number then tab then amount. The leading newline on the first row
            // is removed by trim below.
            data.forEach { (n, a) -> sb.append("\n$n\t$a") }
            // After a blank line, three labelled summary lines follow, each label separated from
            // its value by a tab.
            sb.append("\n\n\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038\t$totalAmount")
            sb.append("\n\u1000\u1031\u102c\u103a\u1019\u101b\u103e\u1004\u103a\u1001\t$commissionAmount")
            sb.append("\n\u1000\u103b\u1014\u103a\u1004\u103d\u1031\t$netAmount")

            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // trim also strips the leading newline, so the text starts with the first number.
            cm.setPrimaryClip(ClipData.newPlainText("numbers", sb.toString().trim()))
            Toast.makeText(
                this,
                "\u1000\u1031\u102c\u103a\u1015\u102e\u101a\u1030\u1015\u102e\u1038\u1015\u102b\u1015\u102e \u104b",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * onResume also runs right after onCreate, so the first display loads the data twice.
     */
    override fun onResume() {
        super.onResume()
        // Reload the list whenever the screen comes back into view
        (adapter as AdapterWithRefresh).refreshData()
    }
}
