/*
 * These tests cover the break screen. For the current sales time, each number's sales are split
 * into the part the shop keeps, up to the break amount, and the part offered to brokers. seed
 * resets the stores before each test and writes sales time m, a break of 300, two agents, their
 * submissions and one broker. The UI tests drive BreakActivity through Compose nodes by text. The
 * last test calls SubmitBrokerAction directly with its own state holders.
 */
package com.valbetia.admin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.breaks.BreakRateLookup.BreakRow
import com.valbetia.admin.breaks.SubmitBrokerAction
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.BreakSnapshotStore
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp-mdpi")
class BreakTest {
    /**
     * The empty rule launches no activity. open starts BreakActivity, and the rule then finds its
     * Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * This is the selected date written in seed and given to every submission, so the screen's
     * date filter matches them.
     */
    private val date = "2024-05-01"
    /**
     * Stays null in a test that never calls open, which is why close uses a safe call.
     */
    private var scenario: ActivityScenario<BreakActivity>? = null

    @Before
    fun seed() {
        AppState.setAppContext(ctx)
        // The stores are cleared first so that data from an earlier test cannot change the sums.
        SalesTimeStore.clearAll(ctx)
        CommissionStore.clearAll(ctx)
        WinningNumberStore.clearAll(ctx)
        BrokerStore.clearAll()
        SalesTimeStore.addSalesTime(ctx, SalesTime("m", "Morning", 10.0, 80))
        SellerPrefs.setSelectedDate(ctx, date)
        SellerPrefs.setCurrentSalesTimeId(ctx, "m")
        // The break of 300 is set for sales time m only. Sales time e is left unset and reads
        // 50000 in the first test.
        SellerPrefs.setBreakAmount1ForTime(ctx, "m", 300)
        CommissionDataStore.save(listOf(Commission("c1", "Aye", "", "10", ""), Commission("c2", "Bo", "", "10", "")))
        // The shared agent list is refilled from the saved list so the screen can name the agents.
        CommissionActivity.staticCommissionList.clear()
        CommissionActivity.staticCommissionList.addAll(CommissionDataStore.load())
        // Sales for m add up to 800 on 12 (500 + 300) and 200 on 34.
        CommissionStore.addSubmission("c1", listOf("12" to 500, "34" to 200), 700, date, "m")
        CommissionStore.addSubmission("c2", listOf("12" to 300), 300, date, "m")
        // Another sales time: not on the screen.
        CommissionStore.addSubmission("c2", listOf("56" to 900), 900, date, "e")
        // A is the only broker, so the picker shows one name.
        BrokerStore.addBroker("A")
    }

    @After
    fun close() { scenario?.close() }

    private fun open() {
        scenario = ActivityScenario.launch(BreakActivity::class.java)
        // Waits until the first composition has settled before any node is looked up.
        compose.waitForIdle()
    }

    /**
     * Collects every EditText under a view depth-first. The test expects exactly one on this
     * screen, as single() shows below.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True when at least one node shows exactly this text. Unlike assertExists, it returns false
     * instead of failing when there is none.
     */
    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun keepsUpToTheBreakAndSubmitsTheRestToABroker() {
        open()
        // 12 sold 800 against a break of 300: the shop keeps 300 and offers 500; 34 (200) stays whole.
        assertTrue(exists("12 = 300"))
        // 12 appears twice, once with the kept 300 and once with the offered 500.
        assertTrue(exists("12 = 500"))
        assertTrue(exists("34 = 200"))
        // 56 was sold only under sales time e.
        assertFalse(exists("56 = 900"))

        // Submit opens the broker picker, and tapping A stores the offered amounts as one record
        // for this date and m.
        compose.onNodeWithText("တင်မည်").performClick()
        compose.onNodeWithText("A").performClick()
        compose.waitForIdle()
        val records = BrokerStore.getBrokerRecords("A")
        assertEquals(1, records.size)
        // Only the part above the break is sent. 34 is under 300, so it is not sent.
        assertEquals(listOf("12" to 500), records[0].items)
        assertEquals(date to "m", records[0].date to records[0].timeOfDay)
        // Once 12's offered row is sent it disappears, and the kept row stays.
        assertFalse(exists("12 = 500"))
        assertTrue(exists("12 = 300"))

        // Nothing left above the break: no picker, nothing stored, a toast.
        compose.onNodeWithText("တင်မည်").performClick()
        compose.waitForIdle()
        ShadowLooper.idleMainLooper()
        assertEquals("တင်ရန် စာရင်းမရှိသေးပါ", ShadowToast.getTextOfLatestToast())
        assertFalse(exists("A"))
        // Broker A still has only the record from the first submit.
        assertEquals(1, BrokerStore.getBrokerRecords("A").size)

        // The break amount typed on the screen is kept for this sales time only.
        scenario!!.onActivity { editTexts(it.window.decorView).single().setText("400") }
        compose.waitForIdle()
        assertEquals(400, SellerPrefs.getBreakAmount1ForTime(ctx, "m"))
        // Sales time e was never set, so it still reads 50000.
        assertEquals(50000, SellerPrefs.getBreakAmount1ForTime(ctx, "e"))

        // The top bar's back icon closes the screen.
        compose.onNodeWithContentDescription("နောက်သို့").performClick()
        // The finishing check has to run on the activity's thread through onActivity.
        scenario!!.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun footerAndEstimatorCountOnlyWhatTheShopKeeps() {
        // A lower break, plus 200 of 12 already with broker A, changes the split.
        SellerPrefs.setBreakAmount1ForTime(ctx, "m", 250)
        BrokerStore.addSubmission("A", date, "m", listOf("12" to 200))
        // 34 is the winning number for m.
        WinningNumberStore.saveWinningNumber(ctx, date, "m", "34")
        open()
        // 12: 800 less 200 already with the broker, kept up to 250; offered (800 - 250) - 200 = 350.
        assertTrue(exists("12 = 250"))
        assertTrue(exists("12 = 350"))
        assertTrue(exists("34 = 200"))
        // Kept 450, net 405 after 10%, payout 200 x 80 = 16000 on the winning 34: a loss of 15595.
        listOf("450", "405", "အရှုံး", "15595", "350").forEach { assertTrue(it, exists(it)) }
        // The offered rows for this date and m are stored as JSON, and 12's 350 is the only row.
        val second = BreakSnapshotStore.prefs(ctx).getString(BreakSnapshotStore.keySecond(date, "m"), "")
        assertEquals("""[{"n":"12","a":350}]""", second)

        // The estimator: each kept number's loss if it wins, 405 - amount x 80.
        compose.onNodeWithText("ခန့်မှန်းအမြတ်").performClick()
        // The estimator shows two losses with separators. Kept 250 on 12 gives 405 - 250 x 80 =
        // -19595, and kept 200 on 34 gives -15595.
        assertTrue(exists("- 19,595"))
        assertTrue(exists("- 15,595"))
    }

    @Test
    fun submitSendsOnlyWhatNoBrokerHasYet() {
        // The action is called directly instead of through the screen, with fresh state holders
        // that can be read afterwards.
        val appState = AppState()
        val refresh = mutableStateOf(0)
        val picker = mutableStateOf(true)
        val rows = listOf(BreakRow("12", 800), BreakRow("34", 200), BreakRow("56", 1000))
        // Broker B already holds 150 of 12 for this date and time, and that counts against what A
        // gets.
        BrokerStore.addSubmission("B", date, "m", listOf("12" to 150))
        // Above 300: 12 has 500 (150 already sent), 56 has 700; 34 is under the break.
        SubmitBrokerAction(appState, "A", rows, 300, ctx, refresh, picker).invoke()
        // The expected list puts 56 (700) before 12 (350), the reverse of the rows order, so the
        // test fixes this order.
        assertEquals(listOf("56" to 700, "12" to 350), BrokerStore.getBrokerRecords("A").single().items)
        // refresh is bumped by one so the screen recomposes, and the picker flag is cleared.
        assertEquals(1, refresh.value)
        assertFalse(picker.value)

        // All covered: nothing stored, a toast, the picker still closes.
        picker.value = true
        // The same call again: B's 150 and A's 350 now cover 12's 500, and A's 700 covers 56.
        SubmitBrokerAction(appState, "A", rows, 300, ctx, refresh, picker).invoke()
        ShadowLooper.idleMainLooper()
        assertEquals(1, BrokerStore.getBrokerRecords("A").size)
        // This toast text differs from the one the screen shows in the first test before any
        // picker opens.
        assertEquals("တင်ရန် စာရင်းမရှိတော့ပါ", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.value)
    }
}
