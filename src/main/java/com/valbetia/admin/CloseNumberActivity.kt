/*
 * Lets the user view, add and delete two-digit closed numbers kept in CloseNumberStore, shown in a
 * five-column grid. numberList backs NumberAdapter and is reloaded, sorted, from the store keys in
 * onResume. Add and delete change the store and numberList together, then send item-level
 * notifications. This activity clears staticNumberList in the companion and removes entries from
 * it, but never adds to it.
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
import com.valbetia.admin.store.CloseNumberStore

class CloseNumberActivity : AppCompatActivity() {

    private lateinit var rvNumbers: RecyclerView
    private lateinit var numberAdapter: NumberAdapter
    /**
     * This is the list given to NumberAdapter in setupRecyclerView, and every change to it is
     * followed by a notify call.
     */
    private val numberList = mutableListOf<String>()

    companion object {
        // In-memory static list
        @JvmField
        val staticNumberList: MutableList<String> = arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_number)

        initializeViews()
        setupRecyclerView()
        setupClickListeners()

        // App ပွင့်မှာ static reset
        staticNumberList.clear()
    }

    override fun onResume() {
        super.onResume()
        // Reload numbers from store
        numberList.clear()
        // onResume runs after onCreate, so the first load happens here too. With two-digit keys,
        // string order matches numeric order, for example "07", "12", "30".
        numberList.addAll(CloseNumberStore.getAll(this).keys.sorted())
        // The whole list is replaced, so the whole grid is refreshed.
        numberAdapter.notifyDataSetChanged()
    }

    fun initializeViews() {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        rvNumbers = findViewById(R.id.rvNumbers)
        val fabAdd = findViewById<FloatingActionButton>(R.id.fabAdd)
        fabAdd.setOnClickListener { showAddNumberDialog() }
    }

    fun setupRecyclerView() {
        // click and long-click -> delete
        numberAdapter = NumberAdapter(numberList,
            onNumberClick = { num -> showDeleteDialog(num) },
            onNumberLongClick = { num -> showDeleteDialog(num) }
        )
        rvNumbers.layoutManager = GridLayoutManager(this, 5)
        rvNumbers.adapter = numberAdapter
    }

    fun setupClickListeners() {
    }

    fun showAddNumberDialog() {
        val editText = EditText(this)
        editText.hint = "ဂဏန်းထည့်ပါ (၂လုံး)"
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // The filter only caps input at two characters, so a single digit can still be submitted
        // and is checked below.
        editText.filters = arrayOf(InputFilter.LengthFilter(2))

        AlertDialog.Builder(this)
            .setTitle("ပိတ်ဂဏန်းအသစ်")
            .setMessage("၂လုံးဂဏန်းထည့်ပေးပါ")
            .setView(editText)
            .setPositiveButton("ထည့်မည်") { _, _ ->
                val num = editText.text.toString().trim()
                // After trimming, "5" or "5a" is rejected, and only exactly two digits pass.
                if (num.length == 2 && num.all { it.isDigit() }) {
                    // Duplicates are checked against the store rather than numberList.
                    if (!CloseNumberStore.getAll(this).containsKey(num)) {
                        CloseNumberStore.addNumber(this, num)
                        // The new number is appended at the end, so the grid stays unsorted until
                        // the next onResume; adding "03" after "10" and "20" shows it last.
                        numberList.add(num)
                        numberAdapter.notifyItemInserted(numberList.size - 1)
                        showToast("ဂဏန်း $num ထည့်ပြီးပါပြီ")
                    } else {
                        showToast("ဂဏန်း $num ရှိပြီးသားပါ")
                    }
                } else {
                    showToast("၂လုံးဂဏန်းသာ ထည့်ပေးပါ")
                }
            }
            .setNegativeButton("မလုပ်တော့", null)
            .create()
            .show()
    }

    fun showDeleteDialog(number: String) {
        AlertDialog.Builder(this)
            .setTitle("ဂဏန်းဖျက်ရန်")
            .setMessage("ဂဏန်း $number ကို ဖျက်မှာ သေချာပါသလား?")
            .setPositiveButton("ဖျက်မည်") { _, _ ->
                val position = numberList.indexOf(number)
                // A number that is no longer in numberList is ignored, and the store is left
                // untouched.
                if (position != -1) {
                    // Remove from static list and store
                    staticNumberList.remove(number)
                    CloseNumberStore.deleteNumber(this, number)
                    numberList.removeAt(position)
                    // Removing the item before notifyItemRemoved keeps the adapter's count
                    // consistent with the list.
                    numberAdapter.notifyItemRemoved(position)
                    showToast("ဂဏန်း $number ဖျက်ပြီးပါပြီ")
                }
            }
            .setNegativeButton("မဖျက်တော့", null)
            .show()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
