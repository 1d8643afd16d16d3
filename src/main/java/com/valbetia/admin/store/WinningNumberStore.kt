/*
 * Keeps winning numbers in one SharedPreferences string that holds a JSON object keyed by date,
 * where each date maps timeId to its number. Each save, lookup and delete re-reads and re-parses
 * that whole string, so every call sees the latest stored state. Writes use apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Local store for Winning Numbers per salesTime.
 * Each timeId can have one winning number (string).
 */
object WinningNumberStore {
    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("winning_numbers_store", Context.MODE_PRIVATE)
    }

    /**
     * Save winning number for a date + timeId
     */
    fun saveWinningNumber(context: Context, date: String, timeId: String, number: String) {
        val prefs = getPrefs(context)
        val rootJson = prefs.getString("winning_numbers", "{}") ?: "{}"
        val winningObj = JSONObject(rootJson)

        val dateObj = winningObj.optJSONObject(date) ?: JSONObject()
        // Saving date "d1", time "t2", number "57" into {} gives {"d1":{"t2":"57"}}; saving again
        // under the same timeId overwrites the number.
        dateObj.put(timeId, number)
        // This put is what links a newly created date object into the root; an existing one is
        // simply replaced by itself.
        winningObj.put(date, dateObj)

        prefs.edit().putString("winning_numbers", winningObj.toString()).apply()
    }

    /**
     * Get winning number for date + timeId
     * Returns "" if not exists
     */
    fun getWinningNumber(context: Context, date: String, timeId: String): String {
        val prefs = getPrefs(context)
        val rootJson = prefs.getString("winning_numbers", "{}") ?: "{}"
        val winningObj = JSONObject(rootJson)

        // An unknown date and an unknown timeId both come back as "".
        val dateObj = winningObj.optJSONObject(date) ?: return ""
        return dateObj.optString(timeId, "")
    }

    /**
     * Get all winning numbers: map[date][timeId] = number
     */
    fun getAllWinningNumbers(context: Context): Map<String, Map<String, String>> {
        val prefs = getPrefs(context)
        val rootJson = prefs.getString("winning_numbers", "{}") ?: "{}"
        val winningObj = JSONObject(rootJson)

        val result = mutableMapOf<String, Map<String, String>>()

        winningObj.keys().forEach { dateKey ->
            val dateObj = winningObj.getJSONObject(dateKey)
            val timeMap = mutableMapOf<String, String>()
            dateObj.keys().forEach { timeId ->
                timeMap[timeId] = dateObj.getString(timeId)
            }
            result[dateKey] = timeMap
        }

        return result
    }

    /**
     * Delete winning number for a specific date + timeId
     */
    fun deleteWinningNumber(context: Context, date: String, timeId: String) {
        val prefs = getPrefs(context)
        val rootJson = prefs.getString("winning_numbers", "{}") ?: "{}"
        val winningObj = JSONObject(rootJson)

        val dateObj = winningObj.optJSONObject(date)
        if (dateObj != null) {
            dateObj.remove(timeId)
            // Removing a date once its last timeId is gone keeps getAllWinningNumbers from
            // returning dates with empty maps.
            if (dateObj.length() == 0) {
                winningObj.remove(date)
            } else {
                winningObj.put(date, dateObj)
            }
        }

        // The root is written back even when the date was absent, in which case the stored content
        // is unchanged.
        prefs.edit().putString("winning_numbers", winningObj.toString()).apply()
    }

    /**
     * Clear all winning numbers
     */
    fun clearAll(context: Context) {
        getPrefs(context).edit().clear().apply()
    }
}
