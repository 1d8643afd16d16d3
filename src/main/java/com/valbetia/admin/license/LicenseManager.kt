/*
 * Issues and checks device-bound license keys of the form 2DP-hash-expiry-checksum, and keeps the
 * activation state in a private SharedPreferences file. activateLicense checks the key's format,
 * then a SHA-256 checksum keyed with an internal secret, then that the key's device hash matches
 * the current ANDROID_ID, then the expiry. Only after all four pass does it store the key, device
 * ID, flag, activation time and expiry. isActivated, isExpired, getRemainingDays and
 * getLicenseInfo only read that stored state, and deactivateLicense wipes it.
 * generateLicenseKeyByDays builds keys with the same hash and checksum helpers, so its output
 * passes these checks.
 */
package com.valbetia.admin.license

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

object LicenseManager {

    private const val PREF_NAME = "license_prefs"

    private const val KEY_LICENSE   = "license_key"
    private const val KEY_DEVICE_ID = "device_id"

    private const val KEY_ACTIVATED =
        "is_activated"

    private const val KEY_ACTIVATION_DATE =
        "activation_date"

    private const val KEY_EXPIRY_DATE =
        "expiry_date"

    /**
     * generateLicenseKey turns months into days at 30 per month, so this default of 12 gives a
     * 360-day key.
     */
    private const val DEFAULT_VALIDITY_MONTHS = 12

    private fun getMasterKey(): String {
        // Master key is kept split into parts
        val chars = arrayOf("MASTER", "_KEY_", "PLACEHOLDER")
        // The joined parts form the checksum secret, so changing any part makes every key issued
        // before the change fail validateKey.
        return chars.joinToString("")
    }

    // ============================================================
    // CHECK IF ACTIVATED
    // ============================================================
    fun isActivated(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val isActive = prefs.getBoolean(KEY_ACTIVATED, false)

        // A license counts as active only if the flag is set, the stored ID matches this device
        // and the expiry has not passed; a failing check returns false and changes nothing stored.
        if (!isActive) return false

        // Verify Device ID
        val storedDeviceId = prefs.getString(KEY_DEVICE_ID, "")
        val currentDeviceId = getDeviceId(context)

        // The full stored ANDROID_ID is compared here, so preferences copied from another device
        // fail even though the key itself passed activation.
        if (storedDeviceId != currentDeviceId) {
            return false
        }

        // Check expiry
        val expiryDate = prefs.getLong(KEY_EXPIRY_DATE, 0L)
        // An expiry of 0 means lifetime, so only positive values are compared with the clock; the
        // comparison is strict, so the expiry millisecond itself is still valid.
        if (expiryDate > 0 && System.currentTimeMillis() > expiryDate) {
            return false
        }

        return true
    }

    // ============================================================
    // CHECK EXPIRATION
    // ============================================================
    fun isExpired(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val expiryDate = prefs.getLong(KEY_EXPIRY_DATE, 0L)

        return expiryDate > 0 && System.currentTimeMillis() > expiryDate
    }

    // ============================================================
    // GET REMAINING DAYS
    // ============================================================
    fun getRemainingDays(context: Context): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val expiryDate = prefs.getLong(KEY_EXPIRY_DATE, 0L)

        // -1 is reserved for lifetime; an expired license yields zero or a negative count instead.
        if (expiryDate == 0L) return -1  // Lifetime
        
        val remaining = expiryDate - System.currentTimeMillis()
        // The day count is truncated toward zero: 36 hours left gives 129,600,000 / 86,400,000 =
        // 1, and 12 hours past expiry gives -43,200,000 / 86,400,000 = 0.
        return (remaining / (1000 * 60 * 60 * 24)).toInt()
    }

    // ============================================================
    // ACTIVATE
    // ============================================================
    fun activateLicense(
        context: Context,
        licenseKey: String
    ): Pair<Boolean, String> {

        // Validate format
        if (!isValidFormat(licenseKey)) {
            // Every rejection returns false with a message for the user and writes nothing to the
            // preferences.
            return Pair(
                false,
                "ပုံစံမှားနေပါတယ်။ Format: 2DP-XXXX-XXXX-XXXX"
            )
        }

        // The checksum only ties the hash and expiry parts to the secret; the binding to this
        // device is checked separately below.
        val validation = validateKey(context, licenseKey)

        if (!validation.first) {
            return Pair(false, validation.second)
        }

        val deviceId     = getDeviceId(context)
        val keyDeviceHash = extractDeviceHash(licenseKey)
        val currentDeviceHash = getDeviceHash(deviceId)

        // Both sides are uppercase hex, because extractDeviceHash uppercases the key part, so a
        // key typed in lowercase still matches.
        if (keyDeviceHash != currentDeviceHash) {
            return Pair(
                false,
                "ဒီ License Key ကို ဒီဖုန်းအတွက် မဟုတ်ပါ\n" +
                        "Device ID: ${deviceId.take(8)}..."
            )
        }

        // 1. Extract Expiry Date
        val expiryDate = extractExpiryDate(licenseKey)

        // 2. Check if already expired
        if (expiryDate > 0 && System.currentTimeMillis() > expiryDate) {
            // Only used to show the expiry date in the rejection message, in the device's default
            // locale.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return Pair(
                false,
                "License Key သက်တမ်းကုန်ဆုံးပြီးပါပြီ\nExpiry: ${sdf.format(Date(expiryDate))}"
            )
        }

        // 3. ACTIVATE!
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // All five values go through one editor, and apply() updates the in-memory preferences at
        // once, so isActivated sees them immediately after this returns.
        prefs.edit().apply {
            putString(KEY_LICENSE, licenseKey)
            // The full ANDROID_ID is stored, while the key itself carries only its four-character
            // hash.
            putString(KEY_DEVICE_ID, deviceId)
            putBoolean(KEY_ACTIVATED, true)
            putLong(KEY_ACTIVATION_DATE, System.currentTimeMillis())
            putLong(KEY_EXPIRY_DATE, expiryDate)
            apply()
        }

        val statusMsg = if (expiryDate > 0) {
            // Uses the same truncating day arithmetic as getRemainingDays.
            val remaining = ((expiryDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)).toInt()
            "လိုင်စင် အောင်မြင်စွာ Activate လုပ်ပြီးပါပြီ!\nသက်တမ်း: $remaining ရက် ကျန်ပါသေးတယ်"
        } else {
            "လိုင်စင် အောင်မြင်စွာ Activate လုပ်ပြီးပါပြီ!\n(Lifetime License)"
        }

        return Pair(true, statusMsg)
    }

    // ============================================================
    // DEACTIVATE
    // ============================================================
    fun deactivateLicense(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Removes every entry in this preferences file, so isActivated and getLicenseInfo then
        // report no license.
        prefs.edit().clear().apply()
    }

    // ============================================================
    // GET INFO
    // ============================================================
    fun getLicenseInfo(context: Context): LicenseInfo? {

        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // Only the activation flag is checked; the device ID and expiry are not checked here.
        if (!prefs.getBoolean(KEY_ACTIVATED, false)) {
            return null
        }

        return LicenseInfo(
            licenseKey     = prefs.getString(KEY_LICENSE, "") ?: "",
            deviceId       = prefs.getString(KEY_DEVICE_ID, "") ?: "",
            activationDate = prefs.getLong(KEY_ACTIVATION_DATE, 0)
        )
    }

    // ============================================================
    // GENERATE KEY (Admin)
    // ============================================================
    fun generateLicenseKeyByDays(deviceId: String, validityDays: Int): String {
        val deviceHash = getDeviceHash(deviceId)
        
        val cal = Calendar.getInstance()
        // A validityDays of zero or less produces the lifetime code FFFFFF, and the computed date
        // goes unused.
        if (validityDays > 0) {
            cal.add(Calendar.DAY_OF_YEAR, validityDays)
        }

        // Calendar.MONTH is zero-based, hence the +1; each field is padded to two digits, so the
        // code is always six digits, as isValidFormat requires.
        val yy = (cal.get(Calendar.YEAR) % 100).toString().padStart(2, '0')
        val mm = (cal.get(Calendar.MONTH) + 1).toString().padStart(2, '0')
        val dd = cal.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0')
        
        val expiryCode = if (validityDays > 0) "$yy$mm$dd" else "FFFFFF" // FFFFFF for Lifetime

        // This is the same concatenation that validateKey builds from the key's second and third
        // parts.
        val data = deviceHash + expiryCode
        val checksum = generateChecksum(data)

        return "2DP-$deviceHash-$expiryCode-$checksum"
    }

    fun generateLicenseKey(deviceId: String, validityMonths: Int = DEFAULT_VALIDITY_MONTHS): String {
        // Each month counts as 30 days, so the default of 12 months gives 360 days.
        return generateLicenseKeyByDays(deviceId, validityMonths * 30)
    }

    // ============================================================
    // INTERNAL HELPERS
    // ============================================================
    private fun getDeviceHash(deviceId: String): String {
        val md      = MessageDigest.getInstance("MD5")
        val bytes   = md.digest(deviceId.toByteArray())
        // The first two digest bytes become four uppercase hex characters; %02X prints negative
        // bytes as their unsigned value, so each byte always gives exactly two characters.
        return bytes.take(2).joinToString("") { "%02X".format(it) }
    }

    private fun extractDeviceHash(key: String): String {
        val p = key.uppercase().split("-")
        // If the key has no second part, the empty result never equals a four-character device
        // hash.
        return if (p.size >= 2) p[1] else ""
    }

    private fun extractExpiryDate(key: String): Long {
        val p = key.uppercase().split("-")
        if (p.size < 3) return 0L
        
        val expiryStr = p[2]
        // A lifetime code maps to 0, the same marker that isActivated and getRemainingDays treat
        // as no expiry.
        if (expiryStr == "FFFFFF" || expiryStr == "FFFF") return 0L // Lifetime

        try {
            val cal = Calendar.getInstance()
            // A six-digit code expires at 23:59:59.999 local time on that day, with the year read
            // as 2000 plus the two digits.
            if (expiryStr.length == 6) { // YYMMDD
                val yy = expiryStr.substring(0, 2).toInt() + 2000
                val mm = expiryStr.substring(2, 4).toInt() - 1
                val dd = expiryStr.substring(4, 6).toInt()
                cal.set(yy, mm, dd, 23, 59, 59)
                cal.set(Calendar.MILLISECOND, 999)
                return cal.timeInMillis
            } else if (expiryStr.length == 4) { // YYMM
                val yy = expiryStr.substring(0, 2).toInt() + 2000
                val mm = expiryStr.substring(2, 4).toInt() - 1
                cal.set(yy, mm, 1, 0, 0, 0)
                cal.set(Calendar.MILLISECOND, 0)
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                cal.set(Calendar.HOUR_OF_DAY, 23)
                cal.set(Calendar.MINUTE, 59)
                cal.set(Calendar.SECOND, 59)
                return cal.timeInMillis
            }
        } catch (e: Exception) { }
        return 0L
    }

    private fun isValidFormat(key: String): Boolean {
        // Expiry part is YYMMDD (6 digits), FFFFFF or FFFF
        val pattern = Regex("""^2DP-[A-Z0-9]{4}-(?:[0-9]{6}|FFFFFF|FFFF)-[A-Z0-9]{4}$""")
        // The key is uppercased before matching, so lowercase input is accepted.
        return pattern.matches(key.uppercase())
    }

    private fun validateKey(
        context: Context,
        key: String
    ): Pair<Boolean, String> {
        val p = key.uppercase().split("-")
        // The key must have exactly four dash-separated parts: prefix, device hash, expiry code
        // and checksum.
        if (p.size != 4) return Pair(false, "License Key ပုံစံမှားနေပါတယ်")
        val data = p[1] + p[2]
        val expectedChecksum = generateChecksum(data)
        // The key part is uppercase, like the output of generateChecksum, so the case of the input
        // does not matter.
        if (p[3] != expectedChecksum) return Pair(false, "License Key မမှန်ကန်ပါ (Invalid checksum)")
        return Pair(true, "")
    }

    private fun generateChecksum(data: String): String {
        val combined = data + getMasterKey()
        val md       = MessageDigest.getInstance("SHA-256")
        val bytes    = md.digest(combined.toByteArray())
        // The checksum keeps only the first two SHA-256 bytes, giving the four hex characters the
        // key format expects.
        return bytes.take(2).joinToString("") { "%02X".format(it) }
    }

    // ============================================================
    // DEVICE ID
    // ============================================================
    private fun getDeviceId(context: Context): String {
        // If ANDROID_ID is null, the fallback is a new random UUID on every call, so it cannot
        // match a stored ID or a key's device hash.
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: UUID.randomUUID().toString()
    }
}
