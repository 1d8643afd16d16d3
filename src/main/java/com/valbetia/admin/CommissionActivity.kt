/*
 * Shows the commission people for the chosen date and sales time, ranked by their recorded
 * submission totals. A process-wide list in the companion object is filled once from
 * CommissionDataStore, and each refresh copies it into the display list that the adapter holds.
 * Tapping the title changes the date and sales time in SellerPrefs and rebuilds the list. onResume
 * refreshes again, so changes made while another screen was in front show up.
 */
package com.valbetia.admin

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import java.time.LocalDate

class CommissionActivity : AppCompatActivity() {

    /**
     * The companion list outlives any single activity instance, so every instance shares one
     * in-memory set of commissions.
     */
    companion object {
        // Static storage shared across activities
        val staticCommissionList = mutableListOf<Commission>()
    }

    lateinit var rvCommissions: RecyclerView
    lateinit var commissionAdapter: CommissionAdapter

    // List used for display -> refilled from staticCommissionList
    @JvmField
    val commissionList = mutableListOf<Commission>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commission)

        initializeViews()

        // Ensure static storage is loaded once (persisted via CommissionDataStore)
        if (staticCommissionList.isEmpty()) {
            // A later instance finds the list already filled and skips this, which would otherwise
            // append every stored entry a second time.
            staticCommissionList.addAll(CommissionDataStore.load())
        }

        setupRecyclerView()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
        commissionAdapter.notifyDataSetChanged()
        updateTitle()
    }

    fun updateTitle() {
        // Update title
        val tvDate = findViewById<TextView>(R.id.tvDateTitle)
        // The stored date is parsed as an ISO date, which matches the LocalDate.toString format
        // the picker writes.
        val sel = SellerPrefs.getSelectedDate(this)
        val ld = LocalDate.parse(sel)
        // A day of 5 and a month of 3 give "05.03." followed by the four-digit year.
        val dateStr = String.format("%02d.%02d.%04d", ld.dayOfMonth, ld.monthValue, ld.year)

        // Get current sales time name for display
        val salesTimes = SalesTimeStore.getSalesTimes(this)
        val currentSalesTimeId = SellerPrefs.getCurrentSalesTimeId(this)
        val currentSalesTime = salesTimes.find { it.id == currentSalesTimeId }
        // If the stored id matches no sales time, a fixed default name is shown instead.
        val salesTimeName = currentSalesTime?.name ?: "မနက်"

        tvDate.text = "$dateStr ( $salesTimeName )"
    }

    private fun initializeViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<ImageButton>(R.id.fabAdd).setOnClickListener {
            startActivity(Intent(this, AddCommissionActivity::class.java))
        }
        rvCommissions = findViewById(R.id.rvCommissions)
    }

    private fun setupRecyclerView() {
        // The adapter keeps this same list object, so refreshList must change it in place and
        // never replace it.
        commissionAdapter = CommissionAdapter(commissionList).apply {
            setHasStableIds(true)
        }
        rvCommissions.layoutManager = LinearLayoutManager(this)
        rvCommissions.adapter = commissionAdapter
    }

    private fun setupClickListeners() {
        // Tapping the title picks the date, then one of the stored sales times; both are kept in SellerPrefs.
        findViewById<TextView>(R.id.tvDateTitle).setOnClickListener {
            val ld = LocalDate.parse(SellerPrefs.getSelectedDate(this))
            DatePickerDialog(this, { _, y, m, d ->
                SellerPrefs.setSelectedDate(this, LocalDate.of(y, m + 1, d).toString())
                val salesTimes = SalesTimeStore.getSalesTimes(this)
                AlertDialog.Builder(this)
                    .setTitle("အရောင်းချိန် ရွေးပါ")
                    .setItems(salesTimes.map { it.name }.toTypedArray()) { _, i ->
                        SellerPrefs.setCurrentSalesTimeId(this, salesTimes[i].id)
                        refreshList()
                        updateTitle()
                    }
                    .show()
                // These calls run as soon as the date is set, so the list shows the new date with
                // the old sales time until an item is chosen in the dialog.
                refreshList()
                updateTitle()
            }, ld.year, ld.monthValue - 1, ld.dayOfMonth).show()
        }
    }

    /**
     * Refresh from static storage with sales time filtering
     * - Sort by recorded submissions (descending) for the current sales time
     */
    fun refreshList() {
        // Clearing first means each refresh rebuilds the list instead of adding to the old rows.
        commissionList.clear()

        val selectedDate = SellerPrefs.getSelectedDate(this)
        val currentSalesTimeId = SellerPrefs.getCurrentSalesTimeId(this)

        // Calculate commission totals for each commission person for CURRENT SALES TIME
        val commissionTotals = staticCommissionList.map { commission ->
            val total = CommissionStore.getSubmissions(commission.commissionId)
                .filter { submission ->
                    submission.date == selectedDate &&
                    submission.timeOfDay == currentSalesTimeId
                }
                .sumOf { it.total }
            commission to total
        }

        // Sort by total commission (descending)
        val sortedCommissionPairs = commissionTotals.sortedByDescending { it.second }
        val sortedCommissions = sortedCommissionPairs.map { it.first }
        commissionList.addAll(sortedCommissions)

        // Drop duplicates by commission id
        commissionList.distinctBy { it.commissionId }.also {
            commissionList.clear()
            commissionList.addAll(it)
        }
        commissionAdapter.notifyDataSetChanged()
        // The full shared list is saved, not the display list.
        CommissionDataStore.save(staticCommissionList)
    }

}
