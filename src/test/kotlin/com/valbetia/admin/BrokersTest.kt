/*
 * These tests cover the broker screens and BrokerStore: the broker list with totals, one broker's
 * history of records, and a record's voucher detail. Each test starts from reset stores with the
 * single broker KoKo. launch closes any open scenario before starting the next one. started reads
 * the intent the current activity last started, which a test may then launch itself. The last test
 * calls BrokerStore directly to check name trimming, merging of repeated numbers, date and time
 * filters and deletion by index.
 */
package com.valbetia.admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.ShopFixtures.DATE
import com.valbetia.admin.ShopFixtures.clip
import com.valbetia.admin.ShopFixtures.resetStores
import com.valbetia.admin.ShopFixtures.row
import com.valbetia.admin.ShopFixtures.text
import com.valbetia.admin.store.BrokerStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class BrokersTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * The type uses out Activity because different activity classes are launched into the same
     * field.
     */
    private var scenario: ActivityScenario<out Activity>? = null

    @Before
    fun seed() {
        resetStores(ctx)
        BrokerStore.clearAll()
        BrokerStore.addBroker("KoKo")
    }

    @After
    fun close() { scenario?.close() }

    /**
     * The previous scenario is closed first, so only one activity is alive and After has a single
     * one to close.
     */
    private fun launch(i: Intent) { scenario?.close(); scenario = ActivityScenario.launch<Activity>(i); compose.waitForIdle() }
    /**
     * Runs on the activity's thread. nextStartedActivity consumes the intent, so reading twice for
     * one click ends in the !! failing.
     */
    private fun started(): Intent { var i: Intent? = null; scenario!!.onActivity { i = shadowOf(it).nextStartedActivity }; return i!! }
    private fun history() = launch(Intent(ctx, BrokerHistoryActivity::class.java).putExtra("broker_name", "KoKo"))
    /**
     * Opens a card's menu by long press and picks an item by its label.
     */
    private fun menu(cardText: String, item: String) {
        compose.onNodeWithText(cardText).performTouchInput { longClick() }
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    @Test
    fun brokersWithTotalsTheirRecordsAndARecordsDetail() {
        // 12 is submitted twice in this record, and the detail later shows it merged as 800.
        BrokerStore.addSubmission("KoKo", DATE, "m", listOf("12" to 500, "34" to 200, "12" to 300))
        BrokerStore.addSubmission("KoKo", DATE, "e", listOf("56" to 999))
        launch(Intent(ctx, BrokerListActivity::class.java))
        // Only the m record's 1,000 counts in this total, not the e record's 999.
        compose.onNodeWithText("စုစုပေါင်း 1,000").assertExists()
        // The name is stored trimmed, as MaMa, and after KoKo in the order added.
        compose.onNode(hasSetTextAction()).performTextInput(" MaMa ")
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("စုစုပေါင်း 0").assertExists()
        assertEquals(listOf("KoKo", "MaMa"), BrokerStore.getBrokers())

        compose.onNodeWithText("KoKo").performClick()
        // Tapping a broker starts BrokerHistoryActivity with the name passed in broker_name.
        val open = started()
        assertEquals(BrokerHistoryActivity::class.java.name to "KoKo", open.component!!.className to open.getStringExtra("broker_name"))
        launch(open)
        compose.onNodeWithText("KoKo").assertExists()
        // The history lists the m record only, not the e record of 999.
        compose.onNodeWithText(" Total 999").assertDoesNotExist()
        compose.onNodeWithText(" Total 1,000").performClick()
        val detailIntent = started()
        assertEquals(BrokerVoucherDetailActivity::class.java.name, detailIntent.component!!.className)

        // The detail is built straight from the started intent, outside the scenario.
        val detail = Robolectric.buildActivity(BrokerVoucherDetailActivity::class.java, detailIntent).setup().get()
        assertEquals("အမည် : KoKo", detail.findViewById<TextView>(R.id.tvHeaderName).text.toString())
        val rv = detail.findViewById<RecyclerView>(R.id.rvDetail)
        // Rows 0 and 1 show 12 merged to 800, then 34.
        assertEquals(listOf("12" to "800", "34" to "200"), (0..1).map { row(rv, it).let { r -> r.text(R.id.tvNum) to r.text(R.id.tvAmount) } })
        assertEquals("1000", detail.findViewById<TextView>(R.id.tvTotal).text.toString())
        detail.findViewById<android.view.View>(R.id.ivCopyVoucher).performClick()
        // The copied voucher holds a header for the time, number=amount lines, blank lines and the
        // total with a thousands separator.
        assertEquals("1 - မနက်\n\n12=800\n34=200\n\nစုစုပေါင်း 1,000\n", clip(ctx))

        // 删除 removes the m record from KoKo's records and leaves the e record.
        menu(" Total 1,000", "删除")
        assertEquals(listOf("e"), BrokerStore.getBrokerRecords("KoKo").map { it.timeOfDay })
        compose.onNodeWithText(" Total 1,000").assertDoesNotExist()
        // Deleting a record makes the device vibrate.
        assertTrue(shadowOf(ctx.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun deleteFromTheListDeletesTheBrokerForGood() {
        BrokerStore.addSubmission("KoKo", DATE, "m", listOf("12" to 500))
        launch(Intent(ctx, BrokerListActivity::class.java))
        menu("KoKo", "Delete")
        compose.onNodeWithText("KoKo").assertDoesNotExist()
        assertEquals(emptyList<String>(), BrokerStore.getBrokers())
        // With the broker gone, no submitted totals remain for m on this date.
        assertEquals(emptyMap<String, Int>(), BrokerStore.getSubmittedTotals("m", DATE))
        // Relaunching reads the list from the store again, which shows that the deletion was kept.
        launch(Intent(ctx, BrokerListActivity::class.java))
        compose.onNodeWithText("KoKo").assertDoesNotExist()
    }

    @Test
    fun recordsCountInTheBrokersWholeListNotTheFilteredOne() {
        // An older date's record sits at index 0, so this date's records are at 1 and 2 in the
        // broker's full list.
        BrokerStore.addSubmission("KoKo", "2024-04-30", "m", listOf("99" to 100))
        BrokerStore.addSubmission("KoKo", DATE, "m", listOf("12" to 800))
        BrokerStore.addSubmission("KoKo", DATE, "m", listOf("34" to 200))
        history()
        compose.onNodeWithText(" Total 200").performClick()
        // The record index is its place among all of KoKo's records, so it is 2 rather than 1 in
        // the filtered view.
        assertEquals(2, started().getIntExtra("recordIndex", -1))

        // Deleting the 800 record at index 1 moves the 200 record down to index 1.
        menu(" Total 800", "删除")
        assertEquals(listOf(100, 200), BrokerStore.getBrokerRecords("KoKo").map { it.total })
        // 打开 opens a record the same way a tap does.
        menu(" Total 200", "打开")
        val open = started()
        assertEquals(1, open.getIntExtra("recordIndex", -1))
        val detail = Robolectric.buildActivity(BrokerVoucherDetailActivity::class.java, open).setup().get()
        assertEquals("200", detail.findViewById<TextView>(R.id.tvTotal).text.toString())
    }

    @Test
    fun brokerStore_mergesFiltersByDateAndTimeAndDeletes() {
        // A blank name is dropped, and " KoKo " is trimmed to match the existing KoKo, so no
        // duplicate appears.
        BrokerStore.addBroker("  ")
        BrokerStore.addBroker(" KoKo ")
        BrokerStore.addBroker("MaMa")
        assertEquals(listOf("KoKo", "MaMa"), BrokerStore.getBrokers())
        // A repeated number is merged at its first place, so 12 becomes 5 + 2 = 7 ahead of 7 at 3,
        // and the total is 10.
        BrokerStore.addSubmission("KoKo", DATE, "m", listOf("12" to 5, "7" to 3, "12" to 2))
        BrokerStore.addSubmission("MaMa", DATE, "m", listOf("12" to 40))
        BrokerStore.addSubmission("MaMa", DATE, "e", listOf("12" to 1000))
        BrokerStore.addSubmission("MaMa", "2024-04-30", "m", listOf("12" to 1000))
        assertEquals(listOf("12" to 7, "7" to 3), BrokerStore.getRecord("KoKo", 0)!!.items)
        assertEquals(10, BrokerStore.getRecord("KoKo", 0)!!.total)
        // Totals are summed per number over every broker for time m on this date, so 12 = 7 + 40.
        // MaMa's e record and older-date record are left out.
        assertEquals(mapOf("12" to 47, "7" to 3), BrokerStore.getSubmittedTotals("m", DATE))

        // Index 1 of MaMa's records is the e record, as they are kept in the order added.
        BrokerStore.deleteRecord("MaMa", 1)
        assertEquals(listOf(DATE to "m", "2024-04-30" to "m"), BrokerStore.getBrokerRecords("MaMa").map { it.date to it.timeOfDay })
        // An index past the end removes nothing and does not throw.
        BrokerStore.deleteRecord("MaMa", 5)
        assertEquals(2, BrokerStore.getBrokerRecords("MaMa").size)
        BrokerStore.clearAll()
        assertEquals(0, BrokerStore.getBrokers().size + BrokerStore.getBrokerRecords("MaMa").size)
    }
}
