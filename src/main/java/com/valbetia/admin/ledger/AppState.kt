/*
 * Gathers ledger data and settings for screens from shared and stored sources. A Context must be
 * passed to setAppContext (putAppContext from Java) before any date, time, settings or
 * winning-number getter runs, because each of them calls requireCtx. Every getter recomputes its
 * value on access from CommissionActivity's shared agent list and the CommissionStore submissions.
 * refreshKey is backed by Compose state, so when notifyDataChanged increments it, composables that
 * read it recompose and query the getters again.
 */
package com.valbetia.admin.ledger

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs

// กลาง / คำนวณ / สถานะแอป
class AppState {
    companion object {
        var appContext: Context? = null

        @JvmName("putAppContext")
        fun setAppContext(ctx: Context) { appContext = ctx }
    }

    private val refreshKeyState: MutableState<Int> = mutableStateOf(0)
    var refreshKey: Int
        get() = refreshKeyState.value
        set(value) { refreshKeyState.value = value }
    
    // The agents are read from CommissionActivity's shared list, which that screen loads on its first
    // start; a screen opened before it loads it here the same way.
    init {
        if (CommissionActivity.staticCommissionList.isEmpty()) CommissionActivity.staticCommissionList.addAll(CommissionDataStore.load())
    }

    fun notifyDataChanged() { refreshKey++ }
    
    /**
     * Each stored submission of each agent becomes one ListEntry. Its totalAmount sums the item
     * amounts, so items ("12",50) and ("34",20) give 70.
     */
    val allLists: List<ListEntry> get() {
        val allLists = mutableListOf<ListEntry>()
        CommissionActivity.staticCommissionList.forEach { commission ->
            CommissionStore.getSubmissions(commission.commissionId).forEach { submission ->
                val totalAmount = submission.items.sumOf { it.second }
                allLists.add(ListEntry(commission.commissionId, commission.name, submission.date, submission.timeOfDay, totalAmount, submission.items))
            }
        }
        return allLists
    }
    
    val currentDateString: String get() = SellerPrefs.getSelectedDate(requireCtx())
    val currentTime: String get() = SellerPrefs.getCurrentSalesTimeId(requireCtx())
    
    /**
     * Only submissions matching both the selected date and the current sales time are counted.
     * Amounts for the same number add up across all agents, so "12" at 50 and at 30 gives "12"
     * mapped to 80.
     */
    val aggregatedNumbersForToday: Map<String, Int> get() {
        val aggregatedNumbers = mutableMapOf<String, Int>()
        CommissionActivity.staticCommissionList.forEach { commission ->
            CommissionStore.getSubmissions(commission.commissionId)
                .filter { it.timeOfDay == currentTime && it.date == currentDateString }
                .forEach { submission ->
                    submission.items.forEach { (number, amount) ->
                        aggregatedNumbers[number] = (aggregatedNumbers[number] ?: 0) + amount
                    }
                }
        }
        return aggregatedNumbers
    }
    
    fun requireCtx(): Context {
        return appContext ?: throw IllegalStateException("AppState.appContext not set")
    }
    
    inner class Settings {
        val commissionRate: Int
            get() {
                val salesTimes = SalesTimeStore.getSalesTimes(requireCtx())
                // The rate comes from the sales time whose id equals currentTime. When no sales
                // time has that id, 10 is returned.
                return salesTimes.find { it.id == currentTime }?.commission?.toInt() ?: 10
            }
        val compensationRate: Float
            get() {
                val salesTimes = SalesTimeStore.getSalesTimes(requireCtx())
                // This uses the same lookup by currentTime as commissionRate. When no sales time
                // has that id, 80f is returned.
                return salesTimes.find { it.id == currentTime }?.multiplier?.toFloat() ?: 80f
            }
    }
    inner class Storage
    inner class WinningNumber {
        val morning: String get() = SellerPrefs.getMorningResult(requireCtx())
        val evening: String get() = SellerPrefs.getEveningResult(requireCtx())
    }
    
    val brokers: List<Broker> = listOf(Broker("A"), Broker("B"))
    /**
     * Settings and WinningNumber are inner classes, so their getters use this AppState's
     * requireCtx and currentTime. Each read calls SellerPrefs or SalesTimeStore again.
     */
    val settings = Settings()
    val storage = Storage()
    val winningNumber = WinningNumber()
}
