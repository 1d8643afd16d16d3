/*
 * Keeps a set of single-digit numbers in TopCloseNumberStore and shows them as a five-column grid.
 * numberList is the list given to NumberAdapter, and every change edits it in place and then
 * notifies the adapter. onResume rebuilds it from the store in sorted order. Adding appends to its
 * end, and deleting removes by position; each writes the same change to the store first. A tap and
 * a long press on a cell lead to the same delete confirmation.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valbetia.admin.store.TopCloseNumberStore

class TopCloseNumberActivity : AppCompatActivity() {

    private lateinit var rvNumbers: RecyclerView
    private lateinit var numberAdapter: NumberAdapter
    /**
     * Must be changed in place, never replaced, followed by a notify call on numberAdapter.
     */
    private val numberList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_close_number)

        initializeViews()
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        numberList.clear()
        // Runs on every return to the screen, so store changes made elsewhere show up. Keys are
        // sorted as strings, which for single digits matches numeric order, e.g. "7","0","3"
        // becomes "0","3","7".
        numberList.addAll(TopCloseNumberStore.getAll(this).keys.toList().sorted())
        numberAdapter.notifyDataSetChanged()
    }

    private fun initializeViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        rvNumbers = findViewById(R.id.rvNumbers)

        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            showAddNumberDialog()
        }
    }

    private fun setupRecyclerView() {
        // Tapping an item and long-pressing it both open the same confirmation.
        numberAdapter = NumberAdapter(
            numberList,
            onNumberClick = { number -> showDeleteDialog(number) },
            onNumberLongClick = { number -> showDeleteDialog(number) }
        )
        rvNumbers.layoutManager = GridLayoutManager(this, 5)
        rvNumbers.adapter = numberAdapter
    }

    // ────────────────────────────────────────────────
    // ဂဏန်းထည့်သွင်း
    // ────────────────────────────────────────────────
    private fun showAddNumberDialog() {
        val editText = EditText(this).apply {
            hint = "ဂဏန်းထည့်ပါ (၁လုံး)"
            inputType = InputType.TYPE_CLASS_NUMBER
            // Caps typing at one character; the positive button still checks the text, since it
            // may be empty.
            filters = arrayOf(InputFilter.LengthFilter(1))
        }

        AlertDialog.Builder(this)
            .setTitle("ထိပ်ပိတ်ဂဏန်းအသစ်")
            .setMessage("၁လုံးဂဏန်းထည့်ပေးပါ")
            .setView(editText)
            .setPositiveButton("ထည့်မည်") { _, _ ->
                val number = editText.text.toString().trim()
                // Accepts exactly one digit after trimming; an empty field fails the length test
                // and gets the one-digit warning.
                if (number.length == 1 && number.all { it.isDigit() }) {
                    // Checks the store rather than numberList, so a stored number is refused even
                    // if the list is stale.
                    if (TopCloseNumberStore.getAll(this).containsKey(number)) {
                        showToast("ဂဏန်း $number ရှိပြီးသားပါ")
                        return@setPositiveButton
                    }
                    TopCloseNumberStore.addNumber(this, number)
                    // Appended unsorted; the grid shows it last until onResume re-sorts.
                    numberList.add(number)
                    numberAdapter.notifyItemInserted(numberList.size - 1)
                    showToast("ဂဏန်း $number ထည့်ပြီးပါပြီ")
                } else {
                    showToast("၁လုံးဂဏန်းသာ ထည့်ပေးပါ")
                }
            }
            .setNegativeButton("မလုပ်တော့", null)
            .create()
            .show()
    }

    // ────────────────────────────────────────────────
    // ဂဏန်းဖျက်
    // ────────────────────────────────────────────────
    private fun showDeleteDialog(number: String) {
        AlertDialog.Builder(this)
            .setTitle("ဂဏန်းဖျက်ရန်")
            .setMessage("ဂဏန်း $number ကို ဖျက်မှာ သေချာပါသလား?")
            .setPositiveButton("ဖျက်မည်") { _, _ ->
                val index = numberList.indexOf(number)
                // A number no longer in numberList is neither removed from the store nor toasted.
                if (index != -1) {
                    TopCloseNumberStore.deleteNumber(this, number)
                    numberList.removeAt(index)
                    numberAdapter.notifyItemRemoved(index)
                    showToast("ဂဏန်း $number ဖျက်ပြီးပါပြီ")
                }
            }
            .setNegativeButton("မဖျက်တော့", null)
            .show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
