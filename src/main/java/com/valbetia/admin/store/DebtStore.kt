/*
 * Keeps debt entries per commission id in an in-memory map, backed by one JSON string in the
 * debt_store preferences. The add, get, remove and totals calls first run ensureLoaded, which
 * fills the map once from AppState.appContext. Each change then calls save, which rewrites the
 * whole map and notifies MainActivity.appState. clearAll empties both the map and the file and
 * marks the store loaded, so the old data is not read back in.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences

import com.valbetia.admin.MainActivity
import com.valbetia.admin.ledger.AppState

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONObject

object DebtStore {
    /**
     * getTotals compares type with "payable" and "receivable", so an entry with any other type is
     * kept but counted in neither total; entries from addDebt start with isCleared false.
     */
    data class DebtEntry(val date: String, val timeOfDay: String, val type: String, val amount: Int, val isCleared: Boolean = false)
    /**
     * getDebts hands out a copy of each list, so callers cannot change the stored entries.
     */
    private val debts = ConcurrentHashMap<String, MutableList<DebtEntry>>()
    private var loaded = false

    fun addDebt(commissionId: String, date: String, timeOfDay: String, type: String, amount: Int) {
        ensureLoaded()
        debts.getOrPut(commissionId) { mutableListOf() }.add(DebtEntry(date, timeOfDay, type, amount))
        save()
    }

    fun getDebts(commissionId: String): List<DebtEntry> {
        ensureLoaded()
        return debts[commissionId]?.toList() ?: emptyList()
    }

    /**
     * index is a position in the list from getDebts. The entry is removed outright, not marked
     * cleared, so every later index shifts down by one. An unknown id or an out-of-range index
     * does nothing and skips the save.
     */
    fun clearDebt(commissionId: String, index: Int) {
        ensureLoaded()
        val list = debts[commissionId] ?: return
        if (index in list.indices) {
            list.removeAt(index)
            save()
        }
    }

    /**
     * Returns payable to receivable, summing only uncleared entries; e.g. payable 500, receivable
     * 200 and a cleared payable 100 give 500 to 200, and an unknown id gives 0 to 0.
     */
    fun getTotals(commissionId: String): Pair<Int, Int> {
        ensureLoaded()
        val list = debts[commissionId] ?: return 0 to 0
        var p = 0
        var r = 0
        list.forEach {
            if (!it.isCleared) {
                if (it.type == "payable") p += it.amount
                else if (it.type == "receivable") r += it.amount
            }
        }
        return p to r
    }

    /**
     * Uses the passed context, not AppState.appContext, and does not go through save, so no change
     * notification is sent.
     */
    fun clearAll(context: Context) {
        debts.clear()
        context.getSharedPreferences("debt_store", Context.MODE_PRIVATE).edit().clear().apply()
        loaded = true
    }

    // === 持久化逻辑 ===
    fun prefs(): SharedPreferences? =
        AppState.appContext?.getSharedPreferences("debt_store", Context.MODE_PRIVATE)

    fun ensureLoaded() {
        if (loaded) return
        // Without an app context nothing is read, and the load is tried again on the next call.
        // The flag is set before reading, so malformed JSON is not retried, and the map keeps
        // whatever was parsed.
        val p = prefs() ?: return
        loaded = true
        runCatching {
            val json = p.getString("debts", "{}") ?: "{}"
            val root = JSONObject(json)
            debts.clear()
            val keys = root.keys()
            while (keys.hasNext()) {
                val cid = keys.next()
                val arr = root.getJSONArray(cid)
                val list = mutableListOf<DebtEntry>()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // isCleared may be missing in stored data and then defaults to false; the
                    // other four fields are required.
                    list.add(DebtEntry(o.getString("date"), o.getString("timeOfDay"), o.getString("type"), o.getInt("amount"), o.optBoolean("isCleared", false)))
                }
                debts[cid] = list
            }
        }
    }

    /**
     * Writes the same layout ensureLoaded reads, one array per commission id. Any exception,
     * including one from the change notification, is swallowed by runCatching.
     */
    fun save() {
        val p = prefs() ?: return
        runCatching {
            val root = JSONObject()
            debts.forEach { (cid, list) ->
                val arr = JSONArray()
                list.forEach { d ->
                    val o = JSONObject()
                    o.put("date", d.date)
                    o.put("timeOfDay", d.timeOfDay)
                    o.put("type", d.type)
                    o.put("amount", d.amount)
                    o.put("isCleared", d.isCleared)
                    arr.put(o)
                }
                root.put(cid, arr)
            }
            p.edit().putString("debts", root.toString()).apply()
            MainActivity.appState.notifyDataChanged()
        }
    }
}
