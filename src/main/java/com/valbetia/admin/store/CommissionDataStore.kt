/*
 * Saves and loads a list of Commission records as one JSON array under the "list" key, using the
 * application context held in AppState. When that context is null, load returns an empty list and
 * save does nothing. Both methods use the same field names, so renaming one side breaks reading of
 * data already saved.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences
import com.valbetia.admin.Commission
import com.valbetia.admin.ledger.AppState
import org.json.JSONArray
import org.json.JSONObject

object CommissionDataStore {

    fun prefs(): SharedPreferences? =
        AppState.appContext?.getSharedPreferences("commission_cards", Context.MODE_PRIVATE)

    fun load(): List<Commission> {
        val p = prefs() ?: return emptyList()
        return try {
            val arr = JSONArray(p.getString("list", "[]") ?: "[]")
            val out = ArrayList<Commission>()
            for (i in 0 until arr.length()) {
                // A missing "id" or "name" throws, and the catch below then drops the whole list,
                // not just that record.
                val o = arr.getJSONObject(i)
                out.add(
                    Commission(
                        commissionId   = o.getString("id"),
                        name           = o.getString("name"),
                        passwordHint   = o.optString("hint", ""),
                        commissionRate = o.optString("rate", ""),
                        breakLimit     = o.optString("break", ""),
                        debtAmount     = o.optLong("debt", 0L)
                    )
                )
            }
            out
        } catch (_: Throwable) {
            emptyList()
        }
    }

    fun save(list: List<Commission>) {
        val p = prefs() ?: return
        try {
            val arr = JSONArray()
            list.forEach { c ->
                val o = JSONObject()
                o.put("id",     c.commissionId)
                o.put("name",   c.name)
                o.put("hint",   c.passwordHint)
                o.put("rate",   c.commissionRate)
                o.put("break",  c.breakLimit)
                o.put("debt",   c.debtAmount)
                arr.put(o)
            }
            // Each save replaces the whole stored array, so the list passed in must contain every
            // record to keep.
            p.edit().putString("list", arr.toString()).apply()
        } catch (_: Throwable) { }
    }
}
