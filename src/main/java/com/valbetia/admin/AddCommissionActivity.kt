/*
 * Lets the user create a commission entry or edit one in CommissionActivity.staticCommissionList,
 * the shared in-memory list, and writes the whole list through CommissionDataStore.save after each
 * change. An "editCommissionId" intent extra selects edit mode; without it, a new entry with a
 * random UUID is appended. The ID shown on screen is only a position in that list, not the stored
 * commissionId.
 */
package com.valbetia.admin

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.store.CommissionDataStore
import java.util.UUID

class AddCommissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_commission)

        val ivBack: ImageView = findViewById(R.id.ivBack)
        val tvId: TextView = findViewById(R.id.tvId)
        val etName: EditText = findViewById(R.id.etName)
        val etCommission: EditText = findViewById(R.id.etCommission)
        val btnCancel: Button = findViewById(R.id.btnCancel)
        val btnSave: Button = findViewById(R.id.btnSave)

        ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        btnCancel.setOnClickListener { finish() }

        // If editing, populate fields and ID
        val editId = intent.getStringExtra("editCommissionId")
        // A blank or absent extra counts as a new entry; if the id matches no entry, the fields
        // stay empty and the ID label is left unset.
        if (!editId.isNullOrBlank()) {
            val target = CommissionActivity.staticCommissionList.firstOrNull { it.commissionId == editId }
            if (target != null) {
                // show ID as index+1 to match list numbering
                val idx = CommissionActivity.staticCommissionList.indexOf(target)
                // Position is 0-based, so the entry at index 2 shows as 3.
                tvId.text = (idx + 1).toString()
                etName.setText(target.name)
                etCommission.setText(target.commissionRate)
            }
        } else {
            // new commission: show next numeric id
            tvId.text = (CommissionActivity.staticCommissionList.size + 1).toString()
        }

        btnSave.setOnClickListener {
            val name = etName.text.toString().trim()
            // The rate is kept as trimmed text and is not parsed, so an empty rate is saved as an
            // empty string.
            val commission = etCommission.text.toString().trim()

            if (name.isEmpty()) {
                Toast.makeText(this, "အမည် ဖြည့်ပေးပါ", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // If editing existing item, update in-place in object list
            val editIdNow = intent.getStringExtra("editCommissionId")
            // The extra is read again at save time; an id with no matching entry saves nothing but
            // still shows the toast and closes the screen.
            if (!editIdNow.isNullOrBlank()) {
                val target = CommissionActivity.staticCommissionList.firstOrNull { it.commissionId == editIdNow }
                if (target != null) {
                    // copy keeps commissionId and the other fields, changing only name and
                    // commissionRate; the result replaces the old item at its position, so list
                    // order and the shown numbering stay the same.
                    val updated = target.copy(name = name, commissionRate = commission)
                    val idx = CommissionActivity.staticCommissionList.indexOf(target)
                    if (idx >= 0) CommissionActivity.staticCommissionList[idx] = updated
                    CommissionDataStore.save(CommissionActivity.staticCommissionList)
                }
                Toast.makeText(this, "ကော်မရှင် ပြင်ဆင်ပြီး", Toast.LENGTH_SHORT).show()
                finish()
                return@setOnClickListener
            }

            // New commission creation; add to static list and persist
            val newId = UUID.randomUUID().toString()
            // The two blank strings fill the constructor slots this screen has no inputs for.
            val c = Commission(newId, name, "", commission, "")
            CommissionActivity.staticCommissionList.add(c)
            // The full list is persisted, not just the new entry.
            CommissionDataStore.save(CommissionActivity.staticCommissionList)
            Toast.makeText(this, "ကော်မရှင် သိမ်းဆည်းပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
