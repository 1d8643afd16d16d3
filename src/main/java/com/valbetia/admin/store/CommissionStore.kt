/*
 * Keeps each commission's submitted number and amount pairs in a concurrent in-memory map and
 * persists them as one JSON string in the "commission_store" SharedPreferences file. Most reads
 * and writes first call ensureLoaded, which parses the stored JSON once an app context exists.
 * Mutators then call save, which rewrites the whole map and notifies the app state. Amounts are
 * merged per number when a submission is added or an item is updated, and the aggregation methods
 * sum amounts per number across submissions with a matching date and time slot.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences
import com.valbetia.admin.MainActivity
import com.valbetia.admin.ledger.AppState
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores the daily commission submission history.
 */
object CommissionStore {

    /**
     * The total is stored next to the items rather than derived when read, so every edit that
     * changes the items recomputes it.
     */
    data class Submission(
        val date: String,
        val timeOfDay: String,
        val items: List<Pair<String, Int>>, // number → amount
        val total: Int,
        val timestamp: String = "", // HH:mm:ss - exact time of submission
    )

    // commissionId → chronological list of submissions
    @JvmField val submissions = ConcurrentHashMap<String, MutableList<Submission>>()
    /**
     * Once true, ensureLoaded never reads the preferences again for the life of the process.
     */
    @JvmField var loaded = false

    fun addSubmission(commissionId: String, items: List<Pair<String, Int>>, total: Int, date: String, timeOfDay: String) {
        ensureLoaded()
        // The stored total is summed from the merged items: [("12",5),("7",3),("12",2)] becomes
        // [("12",7),("7",3)] with a total of 10.
        val merged = mergeByNumber(items)
        // If formatting throws, the timestamp stays empty, and save then leaves the key out.
        val now = try { LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) } catch (e: Throwable) { "" }
        submissions.getOrPut(commissionId) { mutableListOf() }
            .add(Submission(date, timeOfDay, merged, merged.sumOf { it.second }, now))
        save()
    }

    fun getSubmissions(commissionId: String): List<Submission> {
        ensureLoaded()
        // Returns a copy, so callers cannot change the stored list through it.
        return submissions[commissionId]?.toList() ?: emptyList()
    }

    fun getAllSubmissions(): List<Submission> {
        ensureLoaded()
        // Submissions from all commissions follow the map's iteration order, not submission time.
        return submissions.values.flatten()
    }

    fun deleteAllForCommission(commissionId: String) {
        ensureLoaded()
        submissions.remove(commissionId)
        save()
    }

    fun clearAll(context: Context) {
        submissions.clear()
        // apply writes asynchronously, and no notifyDataChanged is sent here because save is not
        // called.
        context.getSharedPreferences("commission_store", Context.MODE_PRIVATE).edit().clear().apply()
        // Marked loaded so that a later ensureLoaded does not parse old data back into the emptied
        // map.
        loaded = true
    }

    fun deleteSubmission(commissionId: String, index: Int) {
        ensureLoaded()
        val list = submissions[commissionId] ?: return
        // An out-of-range index is ignored silently, with nothing saved.
        if (index !in list.indices) return
        list.removeAt(index)
        save()
    }

    fun updateSubmissionItem(commissionId: String, index: Int, oldNumber: String, newNumber: String, newAmount: Int) {
        ensureLoaded()
        val list = submissions[commissionId] ?: return
        if (index !in list.indices) return
        val s = list[index]
        // Rebuild items: remove old number, add new number+amount
        val map = linkedMapOf<String, Int>()
        // Every entry for the old number is dropped, and the new amount is added onto any existing
        // entry for the new number. For example, [("12",5),("7",3)] with old "12", new "7" and
        // amount 4 becomes [("7",7)] with a total of 7. The date, slot and timestamp are kept by
        // copy.
        for ((n, a) in s.items) {
            if (n != oldNumber) map[n] = (map[n] ?: 0) + a
        }
        map[newNumber] = (map[newNumber] ?: 0) + newAmount
        val newItems = map.entries.map { it.key to it.value }
        val newTotal = newItems.sumOf { it.second }
        list[index] = s.copy(items = newItems, total = newTotal)
        recalcCommissionAggregates(commissionId)
        save()
    }

    fun deleteSubmissionItem(commissionId: String, index: Int, number: String) {
        ensureLoaded()
        val list = submissions[commissionId] ?: return
        if (index !in list.indices) return
        val s = list[index]
        val newItems = s.items.filter { it.first != number }
        // Removing the last item deletes the whole submission, and that call saves, so returning
        // here avoids a second save.
        if (newItems.isEmpty()) {
            deleteSubmission(commissionId, index)
            return
        }
        val newTotal = newItems.sumOf { it.second }
        list[index] = s.copy(items = newItems, total = newTotal)
        recalcCommissionAggregates(commissionId)
        save()
    }

    fun getAllEntriesForDateAndTime(context: Context, date: String, timeId: String): List<Pair<String, Int>> {
        ensureLoaded()
        // Aggregate from all submissions matching the date and time slot
        return submissions.values.flatten()
            .filter { it.date == date && it.timeOfDay == timeId }
            .flatMap { it.items }
            .groupBy({ it.first }, { it.second }).map { (n, amounts) -> n to amounts.sum() }
    }

    fun recalcCommissionAggregates(commissionId: String) {
    }

    fun getAggregatedNumbers(commissionId: String, date: String, timeOfDay: String): List<Pair<String, Int>> {
        ensureLoaded()
        // An unknown commission or no matching submission gives an empty list.
        val list = submissions[commissionId]?.filter { it.date == date && it.timeOfDay == timeOfDay } ?: return emptyList()
        val map = linkedMapOf<String, Int>()
        for (s in list) for ((n, a) in s.items) map[n] = (map[n] ?: 0) + a
        return map.entries.map { it.key to it.value }
    }

    fun mergeByNumber(items: List<Pair<String, Int>>): List<Pair<String, Int>> {
        val map = linkedMapOf<String, Int>()
        for ((n, a) in items) map[n] = (map[n] ?: 0) + a
        return map.entries.map { it.key to it.value }
    }

    /**
     * Returns null until AppState.appContext is set, and ensureLoaded and save then do nothing.
     */
    fun prefs(): SharedPreferences? = AppState.appContext?.getSharedPreferences("commission_store", Context.MODE_PRIVATE)

    fun ensureLoaded() {
        if (loaded) return
        // Without an app context nothing is read, and the next call tries again.
        val p = prefs() ?: return
        // Set before reading, so a parse failure is never retried and later calls use whatever
        // was loaded.
        loaded = true
        try {
            // A missing key parses as an empty object, which leaves the map empty.
            val root = JSONObject(p.getString("submissions", "{}") ?: "{}")
            // If parsing fails partway, the commissions filled in so far stay in the map.
            submissions.clear()
            root.keys().forEachRemaining { cid ->
                val arr = root.getJSONArray(cid)
                val list = mutableListOf<Submission>()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val date = o.getString("date")
                    // Accepts either the "timeOfDay" or the "tod" key
                    val tod = if (o.has("timeOfDay")) o.getString("timeOfDay") else o.getString("tod")
                    val total = o.getInt("total")
                    // Older records without a timestamp load with an empty string.
                    val ts = if (o.has("timestamp")) o.getString("timestamp") else ""
                    val itemsArr = o.getJSONArray("items")
                    val its = mutableListOf<Pair<String, Int>>()
                    for (j in 0 until itemsArr.length()) {
                        val it = itemsArr.getJSONObject(j)
                        its.add(it.getString("n") to it.getInt("a"))
                    }
                    list.add(Submission(date, tod, its, total, ts))
                }
                submissions[cid] = list
            }
        } catch (e: Throwable) {}
    }

    fun save() {
        val p = prefs() ?: return
        try {
            val root = JSONObject()
            for ((cid, list) in submissions) {
                val arr = JSONArray()
                for (s in list) {
                    val o = JSONObject()
                    o.put("date", s.date)
                    o.put("timeOfDay", s.timeOfDay)
                    o.put("total", s.total)
                    // An empty timestamp is omitted, and ensureLoaded reads it back as empty.
                    if (s.timestamp.isNotEmpty()) o.put("timestamp", s.timestamp)
                    val itemsArr = JSONArray()
                    for ((n, a) in s.items) {
                        itemsArr.put(JSONObject().apply { put("n", n); put("a", a) })
                    }
                    o.put("items", itemsArr)
                    arr.put(o)
                }
                root.put(cid, arr)
            }
            // The whole map is rewritten under one key on every save, always with the "timeOfDay"
            // key name.
            p.edit().putString("submissions", root.toString()).apply()
            // Listeners are notified only after serialization succeeds. Any exception is
            // swallowed, which leaves the stored data unchanged with no notification.
            MainActivity.appState.notifyDataChanged()
        } catch (e: Throwable) {}
    }
}
