/*
 * Shows this device's Android ID and lets the user copy it, contact someone through a Viber link
 * with a phone-dialer fallback, and type a license key that is reformatted on every edit. Pressing
 * Activate passes the trimmed key to LicenseManager.activateLicense, which yields a success flag
 * and a message. On success the app opens MainActivity in a fresh task and closes this screen. On
 * failure the message appears in the error text and the button is restored.
 */
package com.valbetia.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valbetia.admin.license.LicenseManager

class LicenseActivationActivity : AppCompatActivity() {

    private lateinit var etLicenseKey: EditText
    private lateinit var btnActivate: Button
    private lateinit var btnContact: Button
    private lateinit var btnCopyDeviceId: Button
    private lateinit var tvError: TextView
    private lateinit var tvDeviceId: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_activation)

        etLicenseKey = findViewById(R.id.etLicenseKey)
        btnActivate = findViewById(R.id.btnActivate)
        btnContact = findViewById(R.id.btnContact)
        btnCopyDeviceId = findViewById(R.id.btnCopyDeviceId)
        tvError = findViewById(R.id.tvError)
        tvDeviceId = findViewById(R.id.tvDeviceId)

        // စက် ID ကို ရယူပြီး မြင်သာအောင် ပြသည်
        val deviceId =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        tvDeviceId.text = deviceId

        // The ID is read once in onCreate and captured here, so the copied text always matches
        // what tvDeviceId shows.
        btnCopyDeviceId.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Device ID", deviceId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Device ID copied လုပ်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
        }

        btnActivate.setOnClickListener {
            activateLicense()
        }

        btnContact.setOnClickListener {
            // If no installed app handles the viber: URI, startActivity throws, and the catch
            // opens the dialer with the same number instead.
            try {
                val viberIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("viber://contact?number=%2B959000000000")
                )
                startActivity(viberIntent)
            } catch (e: Exception) {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:+959000000000")
                startActivity(callIntent)
            }
        }

        // Key ကို XXX-XXXX-XXXXXX-XXXX ပုံစံဖြင့် အလိုအလျောက် ပြင်ဆင်သည်
        etLicenseKey.addTextChangedListener(object : TextWatcher {
            // setText below fires afterTextChanged again, so this flag makes that nested call
            // return at once instead of recursing.
            private var isFormatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) return

                isFormatting = true
                // Everything except letters and digits is stripped and the rest is upper-cased, so
                // typed or pasted dashes are dropped and the groups are rebuilt from scratch.
                val raw = s.toString()
                    .replace(Regex("[^A-Za-z0-9]"), "")
                    .uppercase()

                // Groups are 3, 4, 6 and 4 characters long; for example raw "ABCDEFGH" becomes
                // "ABC-DEFG-H", and any characters past the 17th are dropped.
                val formatted = when {
                    raw.length <= 3 -> raw
                    raw.length <= 7 -> "${raw.substring(0, 3)}-${raw.substring(3)}"
                    raw.length <= 13 -> "${raw.substring(0, 3)}-${raw.substring(3, 7)}-${raw.substring(7)}"
                    else -> "${raw.substring(0, 3)}-${raw.substring(3, 7)}-${raw.substring(7, 13)}-${
                        raw.substring(
                            13,
                            minOf(17, raw.length)
                        )
                    }"
                }

                etLicenseKey.setText(formatted)
                // Replacing the text resets the cursor, so it is moved to the end to keep new
                // input appending.
                etLicenseKey.setSelection(formatted.length)
                isFormatting = false
            }
        })
    }

    private fun activateLicense() {
        val key = etLicenseKey.text.toString().trim()
        if (key.isEmpty()) {
            tvError.text = "License Key ထည့်ပါ"
            tvError.visibility = View.VISIBLE
            return
        }

        // The button is disabled and relabelled before the call, and the failure branch restores
        // both.
        btnActivate.isEnabled = false
        btnActivate.text = "Activating..."

        // The call runs on the calling thread, and its result is destructured into the flag and
        // message that both branches use.
        val (success, message) = LicenseManager.activateLicense(this, key)

        if (success) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            // MainActivity သို့ သွားသည်
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task removes this activity from the back stack, so Back from
            // MainActivity does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            tvError.text = message
            tvError.visibility = View.VISIBLE
            btnActivate.isEnabled = true
            btnActivate.text = "Activate လုပ်ရန်"
        }
    }
}
