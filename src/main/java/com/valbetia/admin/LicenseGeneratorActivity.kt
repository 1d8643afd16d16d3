/*
 * Collects a device ID and a validity period in a non-cancelable dialog, passes them to
 * LicenseManager.generateLicenseKeyByDays, and shows the resulting key with options to copy it or
 * generate another. The activity sets no layout of its own and works only through its dialogs. It
 * finishes when the user cancels or copies a key. A validity of 0 days stands for a lifetime key.
 */
package com.valbetia.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.license.LicenseManager

class LicenseGeneratorActivity : AppCompatActivity() {

    private val generatedKeys = mutableListOf<com.valbetia.admin.license.LicenseInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dialog ကို ချက်ချင်း ပြပြီး UI မပြရန်
        showGenerateDialog()
    }

    override fun onResume() {
        super.onResume()
        // Activity မပိတ်သေးလျှင် Dialog ကို ပြန်ပြသည်
        if (!isFinishing) {
            showGenerateDialog()
        }
    }


    private fun showGenerateDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_generate_key, null)

        val etDeviceId = dialogView.findViewById<EditText>(R.id.etDeviceId)
        val etValidity = dialogView.findViewById<EditText>(R.id.etValidity)
        val switchLifetime = dialogView.findViewById<Switch>(R.id.switchLifetime)

        // Lifetime Switch ပြောင်းလဲမှုကို နားထောင်ရန်
        switchLifetime.setOnCheckedChangeListener { _, isChecked ->
            etValidity.isEnabled = !isChecked
            if (isChecked) {
                etValidity.setText("0")
            } else {
                etValidity.setText("1")
            }
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle("🔑 Generate License Key")
            .setView(dialogView)
            .setPositiveButton("Generate") { _, _ ->
                val deviceId = etDeviceId.text.toString().trim()
                val isLifetime = switchLifetime.isChecked
                // With lifetime off, non-numeric or empty input falls back to 1 day, so "abc"
                // yields 1. With lifetime on, the result is 0 whatever the field holds.
                val validityDays = if (isLifetime) 0 else etValidity.text.toString().toIntOrNull() ?: 1

                // The positive button has already dismissed the dialog, so an empty ID opens a
                // new, empty dialog to let the user retry.
                if (deviceId.isEmpty()) {
                    Toast.makeText(this, "Device ID ထည့်ပါ", Toast.LENGTH_SHORT).show()
                    showGenerateDialog()
                } else {
                    generateAndShowKey(deviceId, validityDays)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .create()

        dialog.show()
    }

    private fun generateAndShowKey(deviceId: String, validityDays: Int) {
        // Key ဖန်တီး
        val key = LicenseManager.generateLicenseKeyByDays(deviceId, validityDays)


        // 0 is shown as "Lifetime", and any other value as that many days.
        val validityText = if (validityDays == 0) "Lifetime" else "$validityDays ရက်"

        // Only the first 8 characters of the device ID are shown, followed by an ellipsis, while
        // the key appears in full.
        val resultMessage = """
            ✅ License Key ထုတ်ပြီးပါပြီ!
            
            📱 Device ID: ${deviceId.take(8)}...
            📅 သက်တမ်း: $validityText
            
            🔑 License Key:
            $key
        """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle("✅ အောင်မြင်ပါပြီ")
            .setMessage(resultMessage)
            .setPositiveButton("📋 Copy Key") { _, _ ->
                // Clipboard ထဲ ကူးယူ
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("License Key", key)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "License Key copied လုပ်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                // Copying ends the flow and closes the activity, while the other button starts
                // another round.
                finish()
            }
            .setNegativeButton("ထပ်ထုတ်ရန်") { _, _ ->
                showGenerateDialog()
            }
            .setCancelable(false)
            .show()
    }
}
