/*
 * Shows one commission's debt entries from DebtStore in a RecyclerView, along with its payable and
 * receivable totals. The commission id comes from the launching intent. refreshDebts reloads the
 * shared debtList, which the adapter holds by reference, and recomputes both totals. It runs on
 * create, on every resume and after each cleared debt.
 */
package com.valbetia.admin

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.DebtStore
import java.text.NumberFormat
import java.util.Locale

/**
 * Debt list of one commission, with payable and receivable totals.
 */
class DebtListActivity : AppCompatActivity() {

    lateinit var rvDebts: RecyclerView
    lateinit var adapter: DebtAdapter
    lateinit var commissionId: String
    lateinit var commissionName: String
    val debtList = mutableListOf<DebtStore.DebtEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debt_list)

        // Without a commissionId there is nothing to load, so the activity finishes and returns
        // before any view is wired up, leaving the later lateinit fields unset.
        commissionId = intent.getStringExtra("commissionId") ?: run { finish(); return }
        commissionName = intent.getStringExtra("commissionName") ?: "\u1000\u1031\u102c\u103a\u1019\u101b\u103e\u1004\u103a"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.tvTitle).text = "$commissionName ၏ အကြွေးစာရင်း"

        rvDebts = findViewById(R.id.rvDebts)
        rvDebts.layoutManager = LinearLayoutManager(this)
        // The click callback passes the row position straight to DebtStore.clearDebt as the index
        // into that commission's debts. This lines up only because debtList is filled in getDebts
        // order, and the refresh afterwards keeps the rows and totals in step with the store.
        adapter = DebtAdapter(debtList) { position ->
            DebtStore.clearDebt(commissionId, position)
            refreshDebts()
        }
        rvDebts.adapter = adapter
        refreshDebts()
    }

    override fun onResume() {
        super.onResume()
        refreshDebts()
    }

    fun refreshDebts() {
        // Clearing and refilling the same list instance, instead of assigning a new one, keeps the
        // reference held by the adapter valid.
        debtList.clear()
        debtList.addAll(DebtStore.getDebts(commissionId))
        adapter.notifyDataSetChanged()
        val (payable, receivable) = DebtStore.getTotals(commissionId)
        // Locale.US groups digits with commas, so 1234567 is shown as 1,234,567.
        val fmt = NumberFormat.getInstance(Locale.US)
        findViewById<TextView>(R.id.tvTotalPayable).text = "စုစုပေါင်း ပေးရန် ${fmt.format(payable)}"
        findViewById<TextView>(R.id.tvTotalReceivable).text = "စုစုပေါင်း ရရန် ${fmt.format(receivable)}"
    }
}
