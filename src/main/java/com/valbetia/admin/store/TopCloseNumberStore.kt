package com.valbetia.admin.store

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.valbetia.admin.R
import org.json.JSONObject

/**
 * ထိပ်ပိတ်ဂဏန်း store:
 * Keys are prefixes (the first character of a number), stored per selected date and sales time.
 */
object TopCloseNumberStore {

    data class Entry(val number: String, val amount: Int)

    fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("top_close_numbers_store", Context.MODE_PRIVATE)

    /**
     * Each selected date and sales time gets its own map, stored under map_<date>_<timeId>.
     * Changing either selection switches to a different map.
     */
    fun key(ctx: Context): String =
        "map_${SellerPrefs.getSelectedDate(ctx)}_${SellerPrefs.getCurrentSalesTimeId(ctx)}"

    fun loadMap(ctx: Context): MutableMap<String, Int> {
        // A missing key reads as "{}", an empty map. A malformed stored string makes JSONObject
        // throw.
        val raw = prefs(ctx).getString(key(ctx), "{}") ?: "{}"
        val o = JSONObject(raw)
        val map = mutableMapOf<String, Int>()
        o.keys().forEach { k ->
            map[k] = o.optInt(k, 0)
        }
        return map
    }

    fun saveMap(ctx: Context, map: Map<String, Int>) {
        val o = JSONObject()
        map.forEach { (k, v) -> o.put(k, v) }
        prefs(ctx).edit().putString(key(ctx), o.toString()).apply()
    }

    fun getAll(ctx: Context): Map<String, Int> = loadMap(ctx)

    /** Adds a prefix key with value 0 if it is not stored yet */
    fun addNumber(ctx: Context, number: String) {
        val map = loadMap(ctx)
        if (!map.containsKey(number)) {
            // The value is only a placeholder. resolveEntries checks whether a key exists and
            // never reads its value.
            map[number] = 0
            saveMap(ctx, map)
        }
    }

    fun deleteNumber(ctx: Context, number: String) {
        val map = loadMap(ctx)
        if (map.remove(number) != null) {
            saveMap(ctx, map)
        }
    }

    fun clearAll(ctx: Context) {
        // This clears the whole prefs file, so every date and sales time is wiped, not just the
        // current key.
        prefs(ctx).edit().clear().apply()
    }

    /**
     * Checks entries against the stored prefixes.
     * Entries whose first character is a stored prefix are shown in a dialog:
     * declining drops them, accepting keeps them with the amounts entered in the dialog.
     * The resulting list is passed to [onResolved].
     */
    fun resolveEntries(
        ctx: Context,
        entries: List<Entry>,
        onResolved: (List<Entry>) -> Unit
    ) {
        val limits = getAll(ctx)
        // Without stored prefixes, onResolved runs at once. Otherwise it runs later, from a dialog
        // button.
        if (limits.isEmpty()) { onResolved(entries); return }

        // Find which entries start with a stored prefix
        val blocked = entries.filter {
            // Only the first character is compared, so stored keys longer than one character never
            // match. Empty numbers are never blocked.
            it.number.isNotEmpty() && limits.containsKey(it.number.substring(0, 1))
        }
        if (blocked.isEmpty()) { onResolved(entries); return }

        // Show dialog for blocked numbers
        val view = LayoutInflater.from(ctx)
            .inflate(R.layout.dialog_blocked_numbers, null)
        view.findViewById<TextView>(R.id.tvDialogTitle).text = "ထိပ်ပိတ်ဂဏန်းတွေ ဖြစ်ပါတယ်"

        val container = view.findViewById<LinearLayout>(R.id.blocked_numbers_container)
        // Entries are keyed by number. Duplicate numbers share the last EditText, so all of them
        // take its amount.
        val amountEditTexts = mutableMapOf<String, EditText?>()

        val inflater = LayoutInflater.from(ctx)
        blocked.forEach { entry ->
            val item = inflater.inflate(R.layout.item_blocked_number, container, false)
            item.findViewById<TextView>(R.id.tvBlockedNumber).text = entry.number
            val etAmount = item.findViewById<EditText>(R.id.etBlockedAmount)
            etAmount.setText(entry.amount.toString())
            amountEditTexts[entry.number] = etAmount
            container.addView(item)
        }

        // Cancelling the dialog without pressing a button calls neither handler, so onResolved is
        // not called.
        AlertDialog.Builder(ctx)
            .setView(view)
            .setNegativeButton("မယူပါ") { dialog, _ ->
                // Keep allowed entries (not in blocked list)
                onResolved(entries.filter { e -> blocked.none { b -> b.number == e.number } })
                dialog.dismiss()
            }
            .setPositiveButton("ယူပါမယ်") { dialog, _ ->
                // Keep allowed + blocked with custom amounts
                val allowed = entries.filter { e -> blocked.none { b -> b.number == e.number } }
                val finalBlocked = blocked.map { entry ->
                    val myAmount = amountEditTexts[entry.number]?.text?.toString()?.toIntOrNull()
                        ?: entry.amount
                    Entry(entry.number, myAmount)
                }
                // The original order is not kept: allowed entries come first, then the blocked
                // ones.
                onResolved(allowed + finalBlocked)
                dialog.dismiss()
            }
            .create()
            .show()
    }
}
