/*
 * Lists each sales time with its stored winning number for the date held in SellerPrefs, and a row
 * tap opens a dialog that saves a two-digit number. loadData rebuilds the rows and the salesTimes
 * list together, so a tapped position indexes the sales time its row was built from. Saving
 * reloads the list so the row shows the new number.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore

/**
 * The winning number of the selected date for each stored sales time; tapping a row sets it.
 */
class WinningNumberActivity : AppCompatActivity() {

    private lateinit var lvWinningNumbers: ListView
    private var salesTimes: List<SalesTime> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winning_number)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.tvDate).text = SellerPrefs.getSelectedDate(this)
        lvWinningNumbers = findViewById(R.id.lvWinningNumbers)
        lvWinningNumbers.emptyView = findViewById(R.id.tvEmpty)
        lvWinningNumbers.setOnItemClickListener { _, _, position, _ ->
            showNumberDialog(salesTimes[position])
        }
        loadData()
    }

    private fun loadData() {
        val date = SellerPrefs.getSelectedDate(this)
        salesTimes = SalesTimeStore.getSalesTimes(this)
        // A sales time with no saved number (an empty string) shows as "--".
        val rows = salesTimes.map { st ->
            "${st.name}    ${WinningNumberStore.getWinningNumber(this, date, st.id).ifEmpty { "--" }}"
        }
        lvWinningNumbers.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    private fun showNumberDialog(salesTime: SalesTime) {
        // The date is read again here, so the save goes to the date that is selected when the
        // dialog opens.
        val date = SellerPrefs.getSelectedDate(this)
        val editText = EditText(this)
        editText.hint = "ဂဏန်းထည့်ပါ (၂လုံး)"
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Typing is limited to two characters; the check on save still rejects a single digit such
        // as "7", while "07" passes.
        editText.filters = arrayOf(InputFilter.LengthFilter(2))
        // The field is prefilled with the current number, or left empty when none is stored.
        editText.setText(WinningNumberStore.getWinningNumber(this, date, salesTime.id))

        AlertDialog.Builder(this)
            .setTitle("${salesTime.name} ထွက်ဂဏန်း")
            .setView(editText)
            .setPositiveButton("သိမ်းမည်") { _, _ ->
                val num = editText.text.toString().trim()
                // The dialog closes on either button, so a rejected entry is lost and the row must
                // be tapped again.
                if (num.length == 2 && num.all { it.isDigit() }) {
                    WinningNumberStore.saveWinningNumber(this, date, salesTime.id, num)
                    loadData()
                    showToast("ထွက်ဂဏန်း $num သိမ်းပြီးပါပြီ")
                } else {
                    showToast("၂လုံးဂဏန်းသာ ထည့်ပေးပါ")
                }
            }
            .setNegativeButton("မလုပ်တော့", null)
            .show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
