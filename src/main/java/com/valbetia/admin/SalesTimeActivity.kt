/*
 * Shows the stored sales times in a list and lets the user add, edit or delete them. Each call to
 * loadData reads the list from SalesTimeStore and builds a new adapter, so the rows always match
 * what is stored. Adding and editing both open AddSalesTimeActivity, and onResume reloads the list
 * when that screen closes. Tapping a row opens a choice dialog, and deleting asks for
 * confirmation, removes the item by id and reloads.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valbetia.admin.store.SalesTimeStore

class SalesTimeActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SalesTimeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_time)

        // Back button
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // RecyclerView
        recyclerView = findViewById(R.id.recyclerView)
        // The list needs a layout manager before it can show the rows that loadData supplies.
        recyclerView.layoutManager = LinearLayoutManager(this)

        // FAB - Add
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            startActivity(Intent(this, AddSalesTimeActivity::class.java))
        }

        // This must run after recyclerView is assigned above, because loadData writes to
        // recyclerView.adapter.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list after returning from AddSalesTimeActivity, so added or edited items
        // appear.
        loadData()
    }

    private fun loadData() {
        val salesTimes = SalesTimeStore.getSalesTimes(this)
        // Builds a new adapter over a fresh list instead of changing the old one, so every reload
        // replaces all rows.
        adapter = SalesTimeAdapter(salesTimes) { salesTime ->
            showEditDeleteDialog(salesTime)
        }
        recyclerView.adapter = adapter
    }

    private fun showEditDeleteDialog(salesTime: SalesTime) {
        val options = arrayOf("ပြင်မည်", "ဖျက်မည်")

        AlertDialog.Builder(this)
            .setTitle(salesTime.name)
            .setItems(options) { dialog, which ->
                when (which) {
                    // The value of which is the index into options, so the order of that array
                    // decides which action runs.
                    0 -> editSalesTime(salesTime)
                    1 -> deleteSalesTime(salesTime)
                }
                dialog.dismiss()
            }
            .setNegativeButton("ပယ်ဖျက်", null)
            .show()
    }

    private fun editSalesTime(salesTime: SalesTime) {
        val intent = Intent(this, AddSalesTimeActivity::class.java)
        // This putExtra call compiles only if SalesTime is Parcelable or Serializable.
        intent.putExtra("SALES_TIME", salesTime)
        startActivity(intent)
    }

    private fun deleteSalesTime(salesTime: SalesTime) {
        AlertDialog.Builder(this)
            .setTitle("အတည်ပြုချက်")
            .setMessage("${salesTime.name} ကို ဖျက်မှာ သေချာပါသလား?")
            .setPositiveButton("ဖျက်မည်") { _, _ ->
                SalesTimeStore.deleteSalesTime(this, salesTime.id)
                // Reloads so the deleted row disappears, because the adapter keeps its own list.
                loadData()
                Toast.makeText(this, "ဖျက်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("မဖျက်ပါ", null)
            .show()
    }
}
