/*
 * Saves two lists of number-amount pairs as JSON strings in private shared preferences, keyed by
 * date and time. Saving again for the same date and time overwrites both entries.
 */
package com.valbetia.admin.store

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object BreakSnapshotStore {
    fun prefs(ctx: Context) = ctx.getSharedPreferences("break_snapshot_store", Context.MODE_PRIVATE)

    fun keyFirst(date: String, time: String) = "first_${date}_${time}"
    fun keySecond(date: String, time: String) = "second_${date}_${time}"

    fun save(
        ctx: Context,
        date: String,
        time: String,
        first: List<Pair<String, Int>>,
        second: List<Pair<String, Int>>
    ) {
        val sp = prefs(ctx)
        // Both keys go through one editor, so apply updates the in-memory preferences together.
        sp.edit()
            .putString(keyFirst(date, time), pairsToJson(first))
            .putString(keySecond(date, time), pairsToJson(second))
            .apply()
    }

    fun pairsToJson(data: List<Pair<String, Int>>): String {
        val arr = JSONArray()
        data.forEach { (n, a) ->
            val o = JSONObject()
            // Each pair becomes an object with short keys, e.g. ("12", 5) gives {"n":"12","a":5}.
            o.put("n", n)
            o.put("a", a)
            arr.put(o)
        }
        return arr.toString()
    }
}
