/*
 * Gates the dashboard behind two checks and then fills it. onCreate runs the security check, then
 * the license check. Only when both pass does it inflate the layout, give AppState its context and
 * create the shared appState instance. Views are then bound, each button gets a navigation target,
 * and the dashboard figures are written. onResume refreshes those figures once the views exist.
 * The figures come from fixed constants, not from appState.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.license.LicenseManager
import com.valbetia.admin.security.SecurityChecker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * appState is assigned only in onCreate after both checks pass, so reading it before that
     * throws UninitializedPropertyAccessException. Each new MainActivity replaces it with a fresh
     * AppState.
     */
    companion object {
        // Global AppState instance that all Activities can access
        lateinit var appState: AppState
    }

    // Views - match activity_main.xml
    private lateinit var tvDate: TextView
    private lateinit var tvTotalSales: TextView
    private lateinit var tvCommission: TextView
    private lateinit var tvTotal: TextView
    private lateinit var ivMenu: ImageView
    private lateinit var btnSales: Button
    private lateinit var btnUsers: Button
    private lateinit var btnInventory: Button
    private lateinit var btnFinance: Button
    private lateinit var btnReports: Button
    private lateinit var btnSettings: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 🔐 SECURITY CHECK - Run first before anything else!
        val securityCheck = SecurityChecker.performSecurityCheck(this)
        // performSecurityCheck returns a Pair whose first value is the pass flag and whose second
        // is the message shown. The dialog cannot be cancelled, so OK, which finishes the
        // activity, is the only way out.
        if (!securityCheck.first) {
            AlertDialog.Builder(this)
                .setTitle("🔐 လုံခြုံရေး သတိပေးချက်")
                .setMessage(securityCheck.second)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }
                .show()
            // Returning here leaves the layout uninflated and the lateinit views unassigned.
            // onResume therefore skips the dashboard when tvDate is unbound.
            return
        }
        
        // 🔑 LICENSE CHECK - Must be second!
        if (!LicenseManager.isActivated(this)) {
            // An unactivated install is handed to LicenseActivationActivity and this activity
            // finishes, so the layout and appState are never set here.
            val intent = Intent(this, LicenseActivationActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        
        // The layout must be inflated before initializeViews, because findViewById returns null
        // otherwise and assigning null to the non-null view fields throws.
        setContentView(R.layout.activity_main)

        // Set app context for AppState
        AppState.setAppContext(applicationContext)

        // Initialize global AppState
        appState = AppState()

        // Views are bound before listeners are attached and before updateDashboardData writes into
        // them.
        initializeViews()
        setupClickListeners()
        updateDashboardData()
    }

    /**
     * onResume also runs right after onCreate, so on first start the dashboard is filled twice.
     */
    override fun onResume() {
        super.onResume()
        // Refresh data when returning to MainActivity
        if (::tvDate.isInitialized) updateDashboardData()
    }

    private fun initializeViews() {
        tvDate = findViewById(R.id.tvDate)
        tvTotalSales = findViewById(R.id.tvTotalSales)
        tvCommission = findViewById(R.id.tvCommission)
        tvTotal = findViewById(R.id.tvTotal)
        // The menu icon is bound from R.id.ivSettings and opens SettingsActivity. btnSettings shows
        // a toast and opens SellerSettingsActivity.
        ivMenu = findViewById(R.id.ivSettings)
        btnSales = findViewById(R.id.btnSales)
        btnUsers = findViewById(R.id.btnUsers)
        btnInventory = findViewById(R.id.btnInventory)
        btnFinance = findViewById(R.id.btnFinance)
        btnReports = findViewById(R.id.btnReports)
        btnSettings = findViewById(R.id.btnSettings)
    }

    private fun setupClickListeners() {
        ivMenu.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        btnSales.setOnClickListener {
            // Navigate to commission screen
            val intent = Intent(this, CommissionActivity::class.java)
            startActivity(intent)
        }

        btnUsers.setOnClickListener {
            // Navigate to Ledger screen
            val intent = Intent(this, LedgerActivity::class.java)
            startActivity(intent)
        }

        btnInventory.setOnClickListener {
            // Navigate to Break Activity
            val intent = Intent(this, BreakActivity::class.java)
            startActivity(intent)
        }

        btnFinance.setOnClickListener {
            // Navigate to Account Activity
            val intent = Intent(this, AccountActivity::class.java)
            startActivity(intent)
        }

        btnReports.setOnClickListener {
            // Navigate to Report screen
            val intent = Intent(this, ReportActivity::class.java)
            startActivity(intent)
        }

        btnSettings.setOnClickListener {
            showToast("အကြွေးစာရင်း - Settings & Configuration")
            startActivity(Intent(this, SellerSettingsActivity::class.java))
        }
    }

    /**
     * Integer arithmetic: commission = 500000 * 10 / 100 = 50000 and netTotal = 450000, so the
     * screen shows "500,000", "50,000 ( 10% )" and "450,000". Division truncates any remainder.
     */
    fun updateDashboardData() {
        // Update date
        val currentDate = getCurrentDate()
        tvDate.text = "$currentDate ( ဒီနေ့ )"

        // Hardcoded values
        val totalSales = 500000
        val commissionRate = 10
        val commission = totalSales * commissionRate / 100
        val netTotal = totalSales - commission

        tvTotalSales.text = formatCurrency(totalSales)
        tvCommission.text = "${formatCurrency(commission)} ( $commissionRate% )"
        tvTotal.text = formatCurrency(netTotal)
    }

    fun getCurrentDate(): String {
        // A new formatter is built on each call and yields day.month.year, for example 05.03.2024,
        // using the device's default locale.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * String.format without an explicit Locale uses the default locale's grouping separator, so
     * the comma appears only in locales that group with commas.
     */
    fun formatCurrency(amount: Int): String {
        // Format with comma separator: 500,000
        return String.format("%,d", amount)
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
