/*
 * Holds the SalesTime records as a JSON array in the sales_time_store preferences, with an
 * in-memory cache in front of it. getSalesTimes reads the file once and returns the cache after
 * that. add and delete build a new list from that result and pass it to saveSalesTimes, which
 * replaces both the cache and the stored array. clearAll drops the cache, so the next read goes
 * back to the file.
 */
package com.valbetia.admin.store

import android.content.Context

import com.valbetia.admin.SalesTime

import org.json.JSONArray
import org.json.JSONObject

/**
 * 销售时间数据存储
 */
object SalesTimeStore {
    
    /**
     * Null means not yet loaded; once it is set, later reads ignore the context they are given.
     */
    private var salesTimesCache: MutableList<SalesTime>? = null
    
    fun getSalesTimes(context: Context): List<SalesTime> {
        // 优先使用缓存
        salesTimesCache?.let { return it }
        
        // 从 SharedPreferences 加载
        val prefs = context.getSharedPreferences("sales_time_store", Context.MODE_PRIVATE)
        val json = prefs.getString("sales_times", "[]") ?: "[]"
        
        val result = mutableListOf<SalesTime>()
        // If parsing fails partway, the entries read before the failure are still returned and
        // cached, so the file is not read again until clearAll.
        try {
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                result.add(
                    SalesTime(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        commission = obj.getDouble("commission"),
                        multiplier = obj.getInt("multiplier")
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        salesTimesCache = result
        return result
    }
    
    fun saveSalesTimes(context: Context, salesTimes: List<SalesTime>) {
        // The cache takes its own copy, so later changes to the caller's list do not reach it.
        salesTimesCache = salesTimes.toMutableList()
        val prefs = context.getSharedPreferences("sales_time_store", Context.MODE_PRIVATE)
        val jsonArray = JSONArray()
        salesTimes.forEach { st ->
            jsonArray.put(JSONObject().apply {
                put("id", st.id)
                put("name", st.name)
                put("commission", st.commission)
                put("multiplier", st.multiplier)
            })
        }
        prefs.edit().putString("sales_times", jsonArray.toString()).apply()
    }
    
    /**
     * Ids are not checked for duplicates, and deleteSalesTime removes every entry with a matching
     * id.
     */
    fun addSalesTime(context: Context, salesTime: SalesTime) {
        val current = getSalesTimes(context).toMutableList()
        current.add(salesTime)
        saveSalesTimes(context, current)
    }
    
    fun deleteSalesTime(context: Context, id: String) {
        val current = getSalesTimes(context).filter { it.id != id }
        saveSalesTimes(context, current)
    }
    
    // === 清空销售时间 ===
    fun clearAll(context: Context) {
        salesTimesCache = null
        val prefs = context.getSharedPreferences("sales_time_store", Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
    }
}
