/*
 * A settings screen that binds its views in onCreate and then wires each control. Four time
 * buttons open a 12-hour picker limited to a morning range (hour below 12) or an evening range
 * (hour 12 or later), and the chosen time is written onto the pressed button. Two switches change
 * the text and colour of their status labels. The other buttons either start CloseNumberActivity
 * or TopNumberActivity, or show a toast. The chosen times and switch states are kept only in the
 * views themselves.
 */
package com.valbetia.admin

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingsActivity : AppCompatActivity() {

    /**
     * These lateinit view references are assigned in initializeViews, and reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var btnMorningStart: Button
    lateinit var btnMorningEnd: Button
    lateinit var btnEveningStart: Button
    lateinit var btnEveningEnd: Button
    lateinit var switchMorning: Switch
    lateinit var switchEvening: Switch
    lateinit var tvMorningStatus: TextView
    lateinit var tvEveningStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The order matters because setupClickListeners reads the lateinit fields that
        // initializeViews assigns.
        initializeViews()
        setupClickListeners()
    }

    private fun initializeViews() {
        // Back button
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run, as they would
            // for the system back action.
            onBackPressedDispatcher.onBackPressed()
        }

        // Time buttons
        btnMorningStart = findViewById(R.id.btnMorningStart)
        btnMorningEnd = findViewById(R.id.btnMorningEnd)
        btnEveningStart = findViewById(R.id.btnEveningStart)
        btnEveningEnd = findViewById(R.id.btnEveningEnd)

        // Switches
        switchMorning = findViewById(R.id.switchMorning)
        switchEvening = findViewById(R.id.switchEvening)

        // Status TextViews
        tvMorningStatus = findViewById(R.id.tvMorningStatus)
        tvEveningStatus = findViewById(R.id.tvEveningStatus)
    }

    private fun setupClickListeners() {
        // Time picker buttons - Morning
        btnMorningStart.setOnClickListener {
            showTimePicker(btnMorningStart, true) // true = morning session
        }

        btnMorningEnd.setOnClickListener {
            showTimePicker(btnMorningEnd, true) // true = morning session
        }

        // Time picker buttons - Evening
        btnEveningStart.setOnClickListener {
            showTimePicker(btnEveningStart, false) // false = evening session
        }

        btnEveningEnd.setOnClickListener {
            showTimePicker(btnEveningEnd, false) // false = evening session
        }

        // Switch listeners
        switchMorning.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvMorningStatus.text = "ဖွင့်ထားသည်"
                // The label only changes when the switch is toggled, so until then it shows
                // whatever text and colour the layout set. Passing null as the theme resolves the
                // colour without a theme.
                tvMorningStatus.setTextColor(resources.getColor(R.color.text_green, null))
            } else {
                tvMorningStatus.text = "ပိတ်ထားသည်"
                tvMorningStatus.setTextColor(resources.getColor(R.color.text_red, null))
            }
        }

        switchEvening.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvEveningStatus.text = "ဖွင့်ထားသည်"
                tvEveningStatus.setTextColor(resources.getColor(R.color.text_green, null))
            } else {
                tvEveningStatus.text = "ပိတ်ထားသည်"
                tvEveningStatus.setTextColor(resources.getColor(R.color.text_red, null))
            }
        }

        // Close Number
        val btnCloseNumber = findViewById<Button>(R.id.btnCloseNumber)
        val btnTopNumberClose = findViewById<Button>(R.id.btnTopNumberClose)
        val btnOutputNumber = findViewById<Button>(R.id.btnOutputNumber)

        // startActivity puts the new screen on top of this one, which stays on the back stack.
        btnCloseNumber.setOnClickListener {
            // Open Close Number Activity
            val intent = Intent(this, CloseNumberActivity::class.java)
            startActivity(intent)
        }

        btnTopNumberClose.setOnClickListener {
            // Open Top Number Activity
            val intent = Intent(this, TopNumberActivity::class.java)
            startActivity(intent)
        }

        // This button only shows a toast and changes no state.
        btnOutputNumber.setOnClickListener {
            showToast("ထွက်ဂဏန်းထည့်ရန် - Add output numbers")
        }

        // Messages & Actions
        val btnAddMessage = findViewById<Button>(R.id.btnAddMessage)
        val btnChangePassword = findViewById<Button>(R.id.btnChangePassword)
        val btnReset = findViewById<Button>(R.id.btnReset)

        btnAddMessage.setOnClickListener {
            showToast("MESSAGE ပို့ရန် - Send Message")
        }

        btnChangePassword.setOnClickListener {
            showToast("PASSWORD ချိန်းရန် - Change Password")
        }

        btnReset.setOnClickListener {
            showToast("RESET ပြုလုပ်ရန် - Reset Settings")
        }
    }

    /**
     * Opens a picker set to the current minute, with the hour moved into the session's half of the
     * day. For example, at 15:20 a morning button opens at 7:20, and at 09:05 an evening button
     * opens at 13:05. A time outside the session gives a warning toast and leaves the button text
     * unchanged.
     */
    fun showTimePicker(button: Button, morningOnly: Boolean) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        // Determine initial hour based on session for display
        val initialHour = if (morningOnly) {
            // For the morning session, any current hour from 12 onward becomes 7, and earlier
            // hours are kept.
            if (hour >= 12) 7 else hour
        } else {
            // For the evening session, any current hour before 12 becomes 13, and later hours are
            // kept.
            if (hour < 12) 13 else hour
        }

        val timePickerDialog = TimePickerDialog(
            this,
            { _, selectedHour, selectedMinute ->
                // Validate time ranges based on session type
                if (morningOnly && selectedHour >= 12) {
                    showToast("မနက်ပိုင်း အချိန်သာ ရွေးချယ်နိုင်ပါသည် (AM)")
                    // This return leaves only the listener lambda, so the code below that sets the
                    // button text never runs.
                    return@TimePickerDialog
                } else if (!morningOnly && selectedHour < 12) {
                    showToast("ညနေပိုင်း အချိန်သာ ရွေးချယ်နိုင်ပါသည် (PM)")
                    return@TimePickerDialog
                }

                // Only the hour and minute are replaced, and the date stays today. The value is
                // used only for formatting.
                val selectedTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, selectedHour)
                    set(Calendar.MINUTE, selectedMinute)
                }

                // Create 12-hour display format for UI
                val displayFormat = SimpleDateFormat("h:mm", Locale.US)
                // The "h:mm" pattern has no AM/PM marker, so 13:05 shows on the button as 1:05.
                // The toast's "h:mm a" pattern adds the marker, giving 1:05 PM.
                val displayTime = displayFormat.format(selectedTime.time)

                button.text = displayTime

                showToast(
                    "အချိန်သတ်မှတ်ပြီးပါပြီ: ${
                        SimpleDateFormat(
                            "h:mm a",
                            Locale.US
                        ).format(selectedTime.time)
                    }"
                )
            },
            initialHour,
            minute,
            false // 12-hour format
        )

        timePickerDialog.show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
