/*
 * Keeps a map of number strings to integers in shared preferences as a JSON object and uses it to
 * stop matching entries before they are passed on. Every read and write rebuilds the storage key
 * from SellerPrefs, so changing the selected date or sales time switches to a separate map.
 * addNumber and deleteNumber each load the whole map, change it and rewrite it. resolveEntries
 * shows a dialog of matching entries with editable amounts. One button drops those entries; the
 * other keeps them with the edited amounts, placed after the rest.
 */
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

object CloseNumberStore {

    fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("close_numbers_store", Context.MODE_PRIVATE)

    // One stored map per selected date and sales time
    fun key(ctx: Context): String {
        val date = SellerPrefs.getSelectedDate(ctx)
        val time = SellerPrefs.getCurrentSalesTimeId(ctx)
        return "map_${date}_${time}"
    }

    fun loadMap(ctx: Context): MutableMap<String, Int> {
        val p = prefs(ctx)
        // A key that has never been saved reads as an empty JSON object, giving an empty map.
        val raw = p.getString(key(ctx), "{}") ?: "{}"
        val obj = JSONObject(raw)
        val m = mutableMapOf<String, Int>()
        val it = obj.keys()
        while (it.hasNext()) {
            val k = it.next()
            // A stored value that is not an integer becomes 0.
            m[k] = obj.optInt(k, 0)
        }
        return m
    }

    fun saveMap(ctx: Context, map: Map<String, Int>) {
        val obj = JSONObject()
        for ((k, v) in map) obj.put(k, v)
        prefs(ctx).edit().putString(key(ctx), obj.toString()).apply()
    }

    fun getAll(ctx: Context): Map<String, Int> {
        return loadMap(ctx)
    }

    fun addNumber(ctx: Context, number: String) {
        val map = loadMap(ctx)
        // A number that is already stored keeps its current value, so adding it again writes
        // nothing.
        if (!map.containsKey(number)) {
            val newMap = map.toMutableMap()
            newMap[number] = 0   // default 0
            saveMap(ctx, newMap)
        }
    }

    fun deleteNumber(ctx: Context, number: String) {
        val map = loadMap(ctx).toMutableMap()
        if (map.remove(number) != null) {
            saveMap(ctx, map)
        }
    }

    fun clearAll(ctx: Context) {
        // This wipes the maps for every date and sales time in the file, not just the map for the
        // current key.
        prefs(ctx).edit().clear().apply()
    }

    fun resolveEntries(
        ctx: Context,
        entries: List<Entry>,
        onResolved: (List<Entry>) -> Unit
    ) {
        val blocked = getAll(ctx)
        if (blocked.isEmpty()) {
            onResolved(entries)
            return
        }

        // Only the map's keys are checked; the stored integers play no part in deciding which
        // entries match.
        val blockedEntries = entries.filter { it.number in blocked }
        if (blockedEntries.isEmpty()) {
            onResolved(entries)
            return
        }

        val inflater = LayoutInflater.from(ctx)
        val dialogView = inflater.inflate(R.layout.dialog_blocked_numbers, null)

        val title = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
        val container = dialogView.findViewById<LinearLayout>(R.id.blocked_numbers_container)

        title.text = "\u1015\u102d\u1010\u103a\u1002\u100f\u1014\u103a\u1038\u1010\u103d\u1031 \u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a"

        val editorMap = mutableMapOf<String, EditText>()

        for (e in blockedEntries) {
            val itemView = inflater.inflate(
                R.layout.item_blocked_number,
                container,
                false
            )

            val tvNumber =
                itemView.findViewById<TextView>(R.id.tvBlockedNumber)
            val etAmount =
                itemView.findViewById<EditText>(R.id.etBlockedAmount)

            tvNumber.text = e.number
            etAmount.setText(e.amount.toString())

            editorMap[e.number] = etAmount
            container.addView(itemView)
        }

        // onResolved runs here only through a button. When nothing matches, it ran earlier, before
        // any dialog was built.
        AlertDialog.Builder(ctx)
            .setView(dialogView)
            .setNegativeButton("\u1019\u101a\u1030\u1015\u102b") { d, _ ->
                val remaining = entries.filter { entry ->
                    blockedEntries.none { it.number == entry.number }
                }
                // Removal goes by number, so every entry with a stored number is dropped. Example:
                // entries ("12",100) and ("34",50) with "12" stored give just ("34",50).
                onResolved(remaining)
                d.dismiss()
            }
            .setPositiveButton("\u101a\u1030\u1015\u102b\u1019\u101a\u103a") { d, _ ->
                val updatedBlocked = blockedEntries.map { e ->
                    val et = editorMap[e.number]
                    // A blank or non-numeric field keeps the original amount. Continuing the
                    // example, typing "150" gives ("34",50) followed by ("12",150).
                    val newAmount = et?.text?.toString()?.toIntOrNull() ?: e.amount
                    e.copy(amount = newAmount)
                }

                val remaining = entries.filter { entry ->
                    blockedEntries.none { it.number == entry.number }
                }

                onResolved(remaining + updatedBlocked)
                d.dismiss()
            }
            .create()
            .show()
    }

    data class Entry(
        val number: String,
        val amount: Int
    )
}
