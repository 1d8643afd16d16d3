/*
 * Reads and writes seller settings in the seller_settings_prefs file: time of day, current sales
 * time id, selected date, a reverse flag and warning amounts. The result getters combine this with
 * SalesTimeStore. They pick a SalesTime by its name and pass it, with the selected date, to
 * WinningNumberStore. An older date-to-result JSON map is read only when no matching SalesTime
 * exists. The rate getters look up the SalesTime whose id equals the current sales time id and
 * fall back to fixed defaults.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences

import java.time.LocalDate

import org.json.JSONObject

object SellerPrefs {
    fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)

    // 上演/下演（morning / evening）
    fun getTimeOfDay(ctx: Context): String = prefs(ctx).getString("time_of_day", "morning") ?: "morning"

    // 销售时间ID（从 SalesTime 获取）
    fun getCurrentSalesTimeId(ctx: Context): String = prefs(ctx).getString("current_sales_time_id", "") ?: ""

    fun setCurrentSalesTimeId(ctx: Context, id: String) {
        prefs(ctx).edit().putString("current_sales_time_id", id).apply()
    }

    // 当前日期（yyyy-MM-dd）
    fun getSelectedDate(ctx: Context): String =
        prefs(ctx).getString("selected_date", null) ?: LocalDate.now().toString()

    fun setSelectedDate(ctx: Context, yyyyMmDd: String) {
        prefs(ctx).edit().putString("selected_date", yyyyMmDd).apply()
    }

    // 工具：读取“日期->结果”映射（用于回退兼容）
    fun loadResultMap(ctx: Context, key: String): Map<String, String> {
        val json = prefs(ctx).getString(key, "{}") ?: "{}"
        val o = JSONObject(json)
        val m = mutableMapOf<String, String>()
        val names = o.keys()
        while (names.hasNext()) {
            val k = names.next()
            val v = o.optString(k, "")
            m[k] = v
        }
        return m
    }

    // 兼容旧结构（按固定 key 存）+ 优先从 WinningNumberStore 里取
    fun getMorningResult(ctx: Context): String {
        val date = getSelectedDate(ctx)
        val times = SalesTimeStore.getSalesTimes(ctx)
        // Takes the first SalesTime, in stored-list order, whose name contains this fixed text.
        val morningTime = times.firstOrNull { it.name.contains("မနက်") }
        return if (morningTime != null) {
            WinningNumberStore.getWinningNumber(ctx, date, morningTime.id)
        } else {
            // 兼容旧数据
            val m = loadResultMap(ctx, "morning_result_map")
            m[date] ?: ""
        }
    }

    fun getEveningResult(ctx: Context): String {
        val date = getSelectedDate(ctx)
        val times = SalesTimeStore.getSalesTimes(ctx)
        // Takes the first SalesTime without that text. If the list holds only such a morning
        // entry, or is empty, the evening result falls back to the old map.
        val eveningTime = times.firstOrNull { !it.name.contains("မနက်") }
        return if (eveningTime != null) {
            WinningNumberStore.getWinningNumber(ctx, date, eveningTime.id)
        } else {
            // 兼容旧数据
            val m = loadResultMap(ctx, "evening_result_map")
            m[date] ?: ""
        }
    }

    // 1R（reverse）开关
    fun isReverseEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean("reverse_enabled", false)
    fun setReverseEnabled(ctx: Context, enabled: Boolean) =
        prefs(ctx).edit().putBoolean("reverse_enabled", enabled).apply()

    // ★★★ 预警金额（按销售时间ID存储）★★★
    fun setBreakAmount1(ctx: Context, value: Int) {
        prefs(ctx).edit().putInt("break_amount_1", value).apply()
    }

    /**
     * A per-time value comes first, then the shared break_amount_1 value, then 50000. For example,
     * with only break_amount_1 = 30000 stored, every timeId gets 30000.
     */
    fun getBreakAmount1ForTime(ctx: Context, timeId: String): Int {
        val key = "break_amount_1_$timeId"
        val defaultValue = prefs(ctx).getInt("break_amount_1", 50000)
        return prefs(ctx).getInt(key, defaultValue)
    }

    fun setBreakAmount1ForTime(ctx: Context, timeId: String, value: Int) {
        val key = "break_amount_1_$timeId"
        prefs(ctx).edit().putInt(key, value).apply()
    }

    fun setBreakAmount2(ctx: Context, value: Int) {
        prefs(ctx).edit().putInt("break_amount_2", value).apply()
    }

    // ★★★ 获取当前销售时间的佣金和倍率 ★★★
    fun getCommissionRate(ctx: Context): Float {
        val timeId = getCurrentSalesTimeId(ctx)
        val salesTimes = SalesTimeStore.getSalesTimes(ctx)
        val salesTime = salesTimes.find { it.id == timeId }
        return (salesTime?.commission ?: 10.0).toFloat()
    }

    /**
     * Returns the current SalesTime's multiplier, or 80 when no SalesTime matches the current id.
     */
    fun getCompensationRate(ctx: Context): Int {
        val timeId = getCurrentSalesTimeId(ctx)
        val salesTimes = SalesTimeStore.getSalesTimes(ctx)
        val salesTime = salesTimes.find { it.id == timeId }
        return salesTime?.multiplier ?: 80
    }
}
