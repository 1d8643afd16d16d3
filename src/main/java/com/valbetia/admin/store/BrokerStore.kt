/*
 * Keeps broker names and submission records in memory, loads them from shared preferences the
 * first time an accessor needs them, and rewrites both lists as JSON after each change. Most
 * accessors call ensureLoaded first. Nothing is read or written while AppState.appContext is
 * unset, so changes made then stay in memory only. Submissions are merged by number before
 * storage, and per-number totals can be summed across all brokers for one date and time slot.
 */
package com.valbetia.admin.store

import android.content.Context
import com.valbetia.admin.ledger.AppState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persistent store for brokers and their submitted records.
 * Each submission is saved separately.
 */
object BrokerStore {

    /**
     * Records loaded without a timestamp get the empty default.
     */
    data class Record(
        val brokerName: String,
        val date: String,
        val timeOfDay: String,
        val items: List<Pair<String, Int>>,
        val total: Int,
        val timestamp: String = ""
    )

    private val brokers = CopyOnWriteArrayList<String>()
    private val records = CopyOnWriteArrayList<Record>()
    private var loaded = false

    fun prefs() = AppState.appContext?.getSharedPreferences("broker_store", Context.MODE_PRIVATE)

    fun ensureLoaded() {
        if (loaded) return
        // If prefs() is null because AppState.appContext is unset, nothing is read and the next
        // call tries again. Otherwise the flag is set before reading so the load never runs twice.
        val p = prefs() ?: return
        loaded = true
        try {
            // Brokers and records are parsed in separate try blocks, so bad record JSON does not
            // drop the brokers, and a failure partway through keeps the entries parsed before it.
            val bArr = JSONArray(p.getString("brokers", "[]") ?: "[]")
            for (i in 0 until bArr.length()) brokers.add(bArr.getString(i))
        } catch (_: Throwable) {}
        try {
            val rArr = JSONArray(p.getString("records", "[]") ?: "[]")
            for (i in 0 until rArr.length()) {
                val o = rArr.getJSONObject(i)
                val itemsArr = o.getJSONArray("items")
                val items = mutableListOf<Pair<String, Int>>()
                for (j in 0 until itemsArr.length()) {
                    val io = itemsArr.getJSONObject(j)
                    items.add(io.getString("n") to io.getInt("a"))
                }
                // Only timestamp is optional; any other missing field throws and stops loading the
                // remaining records.
                records.add(Record(
                    brokerName = o.getString("brokerName"),
                    date = o.getString("date"),
                    timeOfDay = o.getString("timeOfDay"),
                    items = items,
                    total = o.getInt("total"),
                    timestamp = o.optString("timestamp", "")
                ))
            }
        } catch (_: Throwable) {}
    }

    fun save() {
        val p = prefs() ?: return
        try {
            val bArr = JSONArray()
            brokers.forEach { bArr.put(it) }
            val rArr = JSONArray()
            records.forEach { r ->
                val ro = JSONObject()
                ro.put("brokerName", r.brokerName)
                ro.put("date", r.date)
                ro.put("timeOfDay", r.timeOfDay)
                val itemsArr = JSONArray()
                r.items.forEach { (n, a) ->
                    val io = JSONObject(); io.put("n", n); io.put("a", a); itemsArr.put(io)
                }
                ro.put("items", itemsArr)
                ro.put("total", r.total)
                ro.put("timestamp", r.timestamp)
                rArr.put(ro)
            }
            // Both lists are always rewritten whole, even when only one changed.
            p.edit().putString("brokers", bArr.toString()).putString("records", rArr.toString()).apply()
        } catch (_: Throwable) {}
    }

    fun getBrokers(): List<String> { ensureLoaded(); return brokers.toList() }

    fun addBroker(name: String) {
        ensureLoaded()
        // Names are trimmed first, so " A " and "A" count as one; blank names and duplicates are
        // ignored without saving.
        val n = name.trim(); if (n.isNotEmpty() && !brokers.contains(n)) { brokers.add(n); save() }
    }

    /** Each submission records the time it was added */
    fun addSubmission(brokerName: String, date: String, timeOfDay: String, items: List<Pair<String, Int>>) {
        ensureLoaded()
        // Example: [("12",5),("12",3),("07",2)] merges to [("12",8),("07",2)] with total 10.
        val merged = mergeByNumber(items)
        // Only the time of day is stored, in the default locale, so the timestamp alone does not
        // show the day.
        val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        records.add(Record(brokerName, date, timeOfDay, merged, merged.sumOf { it.second }, timestamp))
        save()
    }

    fun getBrokerRecords(brokerName: String): List<Record> {
        ensureLoaded()
        return records.filter { it.brokerName == brokerName }
    }

    fun getRecord(brokerName: String, index: Int): Record? {
        ensureLoaded()
        // The index counts only this broker's records, in the order they were added.
        return getBrokerRecords(brokerName).getOrNull(index)
    }

    /** Total submitted per number across ALL brokers for a time/date */
    fun getSubmittedTotals(timeOfDay: String, date: String): Map<String, Int> {
        ensureLoaded()
        val map = mutableMapOf<String, Int>()
        records.forEach { r ->
            if (r.timeOfDay == timeOfDay && r.date == date)
                // Example: two matching records with 12 to 5 and 12 to 3 give 12 to 8.
                r.items.forEach { (n, a) -> map[n] = (map[n] ?: 0) + a }
        }
        return map
    }

    fun deleteBroker(brokerName: String) {
        ensureLoaded(); brokers.remove(brokerName); records.removeAll(records.filter { it.brokerName == brokerName }); save()
    }

    fun deleteRecord(brokerName: String, index: Int) {
        // Removal matches by data-class equality, so of two identical records the earlier one
        // goes.
        ensureLoaded(); getBrokerRecords(brokerName).getOrNull(index)?.let { records.remove(it); save() }
    }

    /** Wipe everything (brokers + all broker records) */
    fun clearAll() {
        brokers.clear()
        records.clear()
        // Setting loaded stops a later ensureLoaded from reloading the old saved lists into the
        // now-empty ones.
        loaded = true
        save()
    }

    fun mergeByNumber(items: List<Pair<String, Int>>): List<Pair<String, Int>> {
        val map = mutableMapOf<String, Int>()
        items.forEach { (n, a) -> map[n] = (map[n] ?: 0) + a }
        // mutableMapOf keeps insertion order, so numbers come out in first-appearance order.
        return map.map { (n, a) -> n to a }
    }
}
