package com.valbetia.admin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.mikephil.charting.charts.BarChart
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.WinningNumberStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp-mdpi")
class TopNumberTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val today = LocalDate.now().toString()
    private val morning = SalesTime("m", "Morning", 10.0, 80)
    private val evening = SalesTime("e", "Evening", 10.0, 85)

    @Before
    fun seed() {
        AppState.setAppContext(ctx)
        SalesTimeStore.clearAll(ctx)
        CommissionStore.clearAll(ctx)
        WinningNumberStore.clearAll(ctx)
        SalesTimeStore.addSalesTime(ctx, morning)
        SalesTimeStore.addSalesTime(ctx, evening)
        // Agents are saved as AddCommissionActivity saves them; CommissionActivity loads them into its shared list.
        CommissionDataStore.save(listOf(Commission("c1", "Aye", "", "10", ""), Commission("c2", "Bo", "", "10", "")))
        CommissionActivity.staticCommissionList.clear()
        CommissionActivity.staticCommissionList.addAll(CommissionDataStore.load())
        CommissionStore.addSubmission("c1", listOf("12" to 100, "34" to 50), 150, today, "m")
        CommissionStore.addSubmission("c2", listOf("12" to 30, "56" to 200), 230, today, "m")
        // Another sales time: left out while the screen shows the first one.
        CommissionStore.addSubmission("c2", listOf("34" to 900), 900, today, "e")
    }

    private fun charts(view: View): List<BarChart> = when (view) {
        is BarChart -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { charts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each chart's bars as label to value, read back from its data and its axis formatter. */
    private fun bars(chart: BarChart): List<Pair<String, Float>> =
        chart.data.dataSet.entries.map { chart.xAxis.valueFormatter.getFormattedValue(it.x) to it.y }

    private fun openCharts(): List<BarChart> {
        val activity = Robolectric.buildActivity(TopNumberActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val found = charts(activity.window.decorView).sortedBy { IntArray(2).also(it::getLocationInWindow)[1] }
        assertEquals(3, found.size)
        return found
    }

    @Test
    fun showsAgentsBySalesAndPayoutAndMostPlayedNumbers() {
        WinningNumberStore.saveWinningNumber(ctx, today, "m", "12")
        val (sales, payout, numbers) = openCharts()

        assertEquals(listOf("Bo" to 230f, "Aye" to 150f), bars(sales))
        // Stake on the winning number times the sales time's multiplier (80).
        assertEquals(listOf("Aye" to 8000f, "Bo" to 2400f), bars(payout))
        assertEquals(listOf("56" to 200f, "12" to 130f, "34" to 50f), bars(numbers))

        // The sales-time field and its menu name the times; the chosen one's id filters the charts.
        compose.onNodeWithText("Morning").performClick()
        compose.onNodeWithText("Evening").performClick()
        compose.waitForIdle()
        assertEquals(listOf("Bo" to 900f, "Aye" to 0f), bars(sales))

        // A cancelled date picker opens again on the next tap.
        compose.onAllNodesWithText(today)[0].performClick()
        compose.waitForIdle()
        val cancelled = ShadowDialog.getLatestDialog().apply { cancel() }
        ShadowLooper.idleMainLooper()
        compose.onAllNodesWithText(today)[0].performClick()
        compose.waitForIdle()
        assertTrue(ShadowDialog.getLatestDialog() !== cancelled && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun payoutNeedsAWinningNumberAndAStakeOnIt() {
        // No winning number stored for the date and time: no payout bars.
        assertEquals(emptyList<Pair<String, Float>>(), bars(openCharts()[1]))

        // An agent with nothing on the winning number gets no bar; every stake on it counts (200 + 50).
        CommissionStore.addSubmission("c2", listOf("56" to 50), 50, today, "m")
        WinningNumberStore.saveWinningNumber(ctx, today, "m", "56")
        assertEquals(listOf("Bo" to 20000f), bars(openCharts()[1]))
    }

    @Test
    fun aggregatesNumbersOverTheInclusiveRangeAndTheChosenTimes() {
        val yesterday = LocalDate.now().minusDays(1).toString()
        CommissionStore.addSubmission("c1", listOf("12" to 5), 5, yesterday, "m")

        assertEquals(mapOf("12" to 130, "34" to 50, "56" to 200), getAggregatedDataForDateRange(ctx, today, today, "m"))
        assertEquals(mapOf("12" to 135, "34" to 950, "56" to 200), getAggregatedDataForDateRange(ctx, yesterday, today, "all"))
        assertEquals(emptyMap<String, Int>(), getAggregatedDataForDateRange(ctx, today, yesterday, "all"))
    }
}
