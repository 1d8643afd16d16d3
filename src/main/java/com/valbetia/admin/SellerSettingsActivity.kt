/*
 * Shows the seller settings screen: a license summary, a saved reverse switch, buttons that open
 * the number and sales-time screens, and a RESET menu. onCreate wires every view once, and the
 * reverse switch writes each change straight to SellerPrefs so the stored flag and its label stay
 * in step. RESET offers two confirmed paths. deleteRecordsOnly clears per-commission records,
 * broker, winning-number and close-number data, then finishes the screen. resetEverything also
 * clears sales times, contacts and session keys, restores default preferences and restarts the
 * process. Both paths catch any exception and show its message in a toast.
 */
package com.valbetia.admin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.license.LicenseManager
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.DebtStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.TopCloseNumberStore
import com.valbetia.admin.store.WinningNumberStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SellerSettingsActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_settings)
        
        val ivBack: ImageView = findViewById(R.id.ivBack)
        ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        
        // License Info Display
        val tvLicenseInfo: TextView = findViewById(R.id.tvLicenseInfo)
        // A null result means no license is stored, which leads to the Not Activated branch.
        val licenseInfo = LicenseManager.getLicenseInfo(this)
        
        if (licenseInfo != null) {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            
            // activationDate is read as epoch milliseconds and printed day first in the device
            // locale.
            val activatedDate = dateFormat.format(Date(licenseInfo.activationDate))
            val remainingDays = LicenseManager.getRemainingDays(this)
            
            // Branches are tested in order, so any negative count shows as lifetime before the
            // zero and seven-day checks. For example, -1 gives the lifetime label, 0 the expired
            // text, 5 the warning icon and 30 the check mark.
            val expiryText = when {
                remainingDays < 0 -> "♾️ Lifetime License"
                remainingDays == 0 -> "⚠️ သက်တမ်းကုန်ဆုံးပါပြီ"
                remainingDays <= 7 -> "⚠️ ${remainingDays} ရက် ကျန်ပါသေးတယ်"
                else -> "✅ ${remainingDays} ရက် ကျန်ပါသေးတယ်"
            }
            
            // Only the first eight characters of the device id are shown, with an ellipsis;
            // take(8) returns the whole id if it is shorter.
            tvLicenseInfo.text = "License: ${licenseInfo.licenseKey}\n" +
                    "Device: ${licenseInfo.deviceId.take(8)}...\n" +
                    "Activated: ${activatedDate}\n" +
                    expiryText
        } else {
            tvLicenseInfo.text = "License: Not Activated"
        }
        
        // Reverse Switch
        val switchReverse: Switch = findViewById(R.id.switchReverse)
        val tvReverseStatus: TextView = findViewById(R.id.tvReverseStatus)
        
        // Load saved state
        val savedReverse = SellerPrefs.isReverseEnabled(this)
        // Setting isChecked before the listener is attached keeps this initial load from writing
        // the same value back to SellerPrefs.
        switchReverse.isChecked = savedReverse
        tvReverseStatus.text = if (savedReverse) "တစ်ဝက် ( R )" else "အပြည့် ( R )"
        tvReverseStatus.setTextColor(
            resources.getColor(
                if (savedReverse) R.color.text_green else R.color.text_black, 
                null
            )
        )
        
        // Each toggle is saved at once and relabeled with the same mapping used on load: green
        // when checked, black otherwise.
        switchReverse.setOnCheckedChangeListener { _, isChecked ->
            SellerPrefs.setReverseEnabled(this, isChecked)
            tvReverseStatus.text = if (isChecked) "တစ်ဝက် ( R )" else "အပြည့် ( R )"
            tvReverseStatus.setTextColor(
                resources.getColor(
                    if (isChecked) R.color.text_green else R.color.text_black, 
                    null
                )
            )
        }
        
        // Close Number Button
        val btnCloseNumber: Button = findViewById(R.id.btnCloseNumber)
        // This button and the three below only start their screens; no result comes back to this
        // activity.
        btnCloseNumber.setOnClickListener {
            startActivity(Intent(this, CloseNumberActivity::class.java))
        }
        
        // Winning Numbers Button
        val btnWinningNumbers: Button = findViewById(R.id.btnWinningNumbers)
        btnWinningNumbers.setOnClickListener {
            startActivity(Intent(this, WinningNumberActivity::class.java))
        }
        
        // Top Close Number Button
        val btnTopCloseNumber: Button = findViewById(R.id.btnTopCloseNumber)
        btnTopCloseNumber.setOnClickListener {
            startActivity(Intent(this, TopCloseNumberActivity::class.java))
        }
        
        // Sales Time Button
        val btnSalesTime: Button = findViewById(R.id.btnSalesTime)
        btnSalesTime.setOnClickListener {
            startActivity(Intent(this, SalesTimeActivity::class.java))
        }
        
        // RESET Button
        val btnReset: Button = findViewById(R.id.btnReset)
        btnReset.setOnClickListener {
            showResetDialog()
        }
    }
    
    /**
     * The first dialog picks a mode by its index and the second asks for confirmation. Only the
     * positive button of that confirmation runs a reset; cancelling either dialog leaves all data
     * untouched.
     */
    fun showResetDialog() {
        val options = arrayOf(
            "စာရင်းသီးသန့် ဖျက်မယ်",
            "အသစ်တိုင်း ပြန်စမယ်"
        )
        
        AlertDialog.Builder(this)
            .setTitle("RESET")
            .setItems(options) { dialog, which ->
                when (which) {
                    0 -> {
                        AlertDialog.Builder(this)
                            .setTitle("အတည်ပြုချက်")
                            .setMessage("စာရင်းအားလုံး ဖျက်မှာ သေချာပါသလား?")
                            .setPositiveButton("ဖျက်မယ်") { _, _ ->
                                deleteRecordsOnly()
                            }
                            .setNegativeButton("မဖျက်ပါ", null)
                            .show()
                    }
                    1 -> {
                        AlertDialog.Builder(this)
                            .setTitle("အတည်ပြုချက်")
                            .setMessage("အားလုံး ဖျက်ပြီး အသစ်တိုင်း ပြန်စမှာ သေချာပါသလား?")
                            .setPositiveButton("ပြန်စမယ်") { _, _ ->
                                resetEverything()
                            }
                            .setNegativeButton("မလုပ်ပါ", null)
                            .show()
                    }
                }
                // The chooser closes right after the confirmation dialog is shown, and that dialog
                // stays open on its own.
                dialog.dismiss()
            }
            .setNegativeButton("ပယ်ဖျက်", null)
            .show()
    }
    
    /**
     * Keeps the commission list itself, sales times, top close numbers and seller preferences, and
     * clears only the records tied to them.
     */
    fun deleteRecordsOnly() {
        try {
            // 1. Clear all commissions
            CommissionActivity.staticCommissionList.forEach { commission ->
                CommissionStore.deleteAllForCommission(commission.commissionId)
            }
            
            // 2. Clear all debts
            CommissionActivity.staticCommissionList.forEach { commission ->
                val debts = DebtStore.getDebts(commission.commissionId)
                // Clearing from the last index down means a removal at a higher index cannot shift
                // the lower ones still to be cleared; with three debts the calls use 2, 1, then 0.
                for (i in debts.indices.reversed()) {
                    DebtStore.clearDebt(commission.commissionId, i)
                }
            }
            
            // 3. Clear broker data
            BrokerStore.clearAll()
            
            // 4. Clear winning numbers
            WinningNumberStore.clearAll(this)
            
            // 5. Clear CloseNumber data
            val prefs = getSharedPreferences("close_numbers_store", MODE_PRIVATE)
            prefs.edit().clear().apply()
            
            Toast.makeText(this, "စာရင်းအားလုံး ဖျက်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            // The screen closes only when every step succeeded; after an exception it stays open
            // with the error toast.
            finish()
            
        } catch (e: Exception) {
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    fun resetEverything() {
        try {
            // The shared in-memory list is emptied first, so no screen still reading it sees old
            // commissions.
            CommissionActivity.staticCommissionList.clear()
            BrokerStore.clearAll()
            CommissionStore.clearAll(this)
            DebtStore.clearAll(this)
            SalesTimeStore.clearAll(this)
            WinningNumberStore.clearAll(this)
            CloseNumberStore.clearAll(this)
            TopCloseNumberStore.clearAll(this)
            CommissionDataStore.save(emptyList())
            
            // Clear ContactStore
            val contactsPrefs = getSharedPreferences("contacts_store", MODE_PRIVATE)
            // commit writes synchronously, so each cleared file is stored before the process exits
            // below, whereas an apply could still be pending.
            contactsPrefs.edit().clear().commit()
            
            // Clear SharedPreferences
            getSharedPreferences("sales_time_store", MODE_PRIVATE).edit().clear().commit()
            getSharedPreferences("close_numbers_store", MODE_PRIVATE).edit().clear().commit()
            getSharedPreferences("top_close_numbers_store", MODE_PRIVATE).edit().clear().commit()
            
            // Defaults are written back: reverse off, and break amounts of 50000 and 30000.
            SellerPrefs.setReverseEnabled(this, false)
            SellerPrefs.setBreakAmount1(this, 50000)
            SellerPrefs.setBreakAmount2(this, 30000)
            
            // Remove session keys from seller_settings_prefs
            val prefs = getSharedPreferences("seller_settings_prefs", MODE_PRIVATE)
            // Removing named keys instead of clearing the whole file keeps every other entry in
            // seller_settings_prefs.
            val editor = prefs.edit()
            editor.remove("current_sales_time_id")
            editor.remove("selected_date")
            editor.remove("morning_result_map")
            editor.remove("evening_result_map")
            editor.commit()
            
            Toast.makeText(this, "အားလုံး ဖျက်ပြီးပါပြီ။ App ကိုပြန်လည်စတင်နေပါသည်...", Toast.LENGTH_LONG).show()
            
            // Restart the app from its launch activity
            val pm = packageManager
            // If the package has no launch intent, the !! throws and the catch below shows the
            // toast. In that case the data is already cleared, but no restart happens.
            val intent = pm.getLaunchIntentForPackage(packageName)!!
            // The restart intent clears the current task and makes the launch activity its new
            // root.
            val mainIntent = Intent.makeRestartActivityTask(intent.component)
            startActivity(mainIntent)
            // Exiting the runtime drops all in-memory state, so the freshly started activity loads
            // only from the cleared storage.
            Runtime.getRuntime().exit(0)
            
        } catch (e: Exception) {
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    override fun onPause() {
        super.onPause()
    }
}
