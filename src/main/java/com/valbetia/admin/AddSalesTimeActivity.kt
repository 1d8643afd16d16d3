/*
 * Adds or edits a SalesTime entry held by SalesTimeStore. A SalesTime parcelled under "SALES_TIME"
 * in the intent switches the screen to edit mode and pre-fills the fields; without it, saving
 * appends a new entry. All three fields must be non-empty before the values are parsed and stored,
 * and the activity finishes after either path.
 */
package com.valbetia.admin

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.valbetia.admin.store.SalesTimeStore

class AddSalesTimeActivity : AppCompatActivity() {

    /**
     * Null means a new entry is being added; it is set once in onCreate and read again by the save
     * click.
     */
    private var editingSalesTime: SalesTime? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sales_time)

        val ivBack: ImageView = findViewById(R.id.ivBack)
        val etName: TextInputEditText = findViewById(R.id.etName)
        val etCommission: TextInputEditText = findViewById(R.id.etCommission)
        val etMultiplier: TextInputEditText = findViewById(R.id.etMultiplier)
        val fabSave: FloatingActionButton = findViewById(R.id.fabSave)

        // Get the sales time object passed from the adapter
        editingSalesTime = intent.getParcelableExtra("SALES_TIME")

        // Pre-fill data if editing
        editingSalesTime?.let { st ->
            etName.setText(st.name)
            // A whole commission shows without ".0"; a fraction such as 12.5 is shown and saved as it is.
            etCommission.setText(if (st.commission % 1.0 == 0.0) st.commission.toInt().toString() else st.commission.toString())
            etMultiplier.setText(st.multiplier.toString())
        }

        ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        fabSave.setOnClickListener {
            val name = etName.text.toString().trim()
            val commissionStr = etCommission.text.toString().trim()
            val multiplierStr = etMultiplier.text.toString().trim()

            if (name.isEmpty()) {
                Toast.makeText(this, "အချိန် ထည့်ပါ", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (commissionStr.isEmpty()) {
                Toast.makeText(this, "ကော်မရှင်ခ ထည့်ပါ", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (multiplierStr.isEmpty()) {
                Toast.makeText(this, "အဆ ထည့်ပါ", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Text that doesn't parse as a number falls back to zero, so "12,5" becomes 0.0.
            val commission = commissionStr.toDoubleOrNull() ?: 0.0
            // The multiplier must be a whole number: "80" gives 80, while "80.5" gives 0.
            val multiplier = multiplierStr.toIntOrNull() ?: 0

            if (editingSalesTime != null) {
                // --- Updating an existing entry ---
                val updatedSalesTime = SalesTime(
                    id = editingSalesTime!!.id,
                    name = name,
                    commission = commission,
                    multiplier = multiplier
                )

                // The stored list is read fresh and the entry is matched by id; the id itself is
                // carried over unchanged into the updated entry.
                val allSalesTimes = SalesTimeStore.getSalesTimes(this).toMutableList()
                val index = allSalesTimes.indexOfFirst { it.id == editingSalesTime!!.id }
                // If the entry is no longer in the store, nothing is written, yet the toast still
                // shows and the screen closes.
                if (index != -1) {
                    allSalesTimes[index] = updatedSalesTime
                    SalesTimeStore.saveSalesTimes(this, allSalesTimes)
                }
                Toast.makeText(this, "ပြင်ဆင်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            } else {
                // --- Adding a new entry ---
                val salesTime = SalesTime(
                    name = name,
                    commission = commission,
                    multiplier = multiplier
                )
                // No id is passed here, so the new entry takes SalesTime's default id.
                SalesTimeStore.addSalesTime(this, salesTime)
                Toast.makeText(this, "သိမ်းဆည်းပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }
}
