/*
 * These tests cover the ledger, report and accounts screens against one seeded day. The day has
 * sales times m and e, agents Aye and Bo at 10 and 15 percent, sales under both times, and 12 as
 * m's winning number. Each test launches one activity into the shared scenario. It reads Compose
 * nodes by text and by vertical position, and checks totals, order, shared or copied text and the
 * handling of the date picker. The recomposition test replaces the ledger's content with a small
 * harness that calls rememberAppState and the payout top bar directly.
 */
package com.valbetia.admin

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.ledger.PayoutScreenTopBarActions
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp-mdpi")
class LedgerReportsAccountsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    // The report opens on today, the ledger and accounts on the selected date: both are today here.
    private val day = LocalDate.now().toString()
    private var scenario: ActivityScenario<out Activity>? = null

    @Before
    fun seed() {
        AppState.setAppContext(ctx)
        SalesTimeStore.clearAll(ctx)
        CommissionStore.clearAll(ctx)
        WinningNumberStore.clearAll(ctx)
        BrokerStore.clearAll()
        SalesTimeStore.addSalesTime(ctx, SalesTime("m", "Morning", 10.0, 80))
        SalesTimeStore.addSalesTime(ctx, SalesTime("e", "Evening", 10.0, 85))
        SellerPrefs.setSelectedDate(ctx, day)
        SellerPrefs.setCurrentSalesTimeId(ctx, "m")
        // Agents saved as AddCommissionActivity saves them; no screen has loaded the shared list yet.
        CommissionDataStore.save(listOf(Commission("c1", "Aye", "", "10", ""), Commission("c2", "Bo", "", "15", "")))
        CommissionActivity.staticCommissionList.clear()
        // Under m, Aye sells 150 and Bo sells 230, and Bo's 905 is the only sale under e.
        CommissionStore.addSubmission("c1", listOf("12" to 100, "34" to 50), 150, day, "m")
        CommissionStore.addSubmission("c2", listOf("12" to 30, "56" to 200), 230, day, "m")
        CommissionStore.addSubmission("c2", listOf("34" to 905), 905, day, "e")
        // 12 wins under m, and e has no winner.
        WinningNumberStore.saveWinningNumber(ctx, day, "m", "12")
    }

    @After
    fun close() { scenario?.close() }

    private fun open(cls: Class<out Activity>) {
        scenario = ActivityScenario.launch(Intent(ctx, cls))
        compose.waitForIdle()
    }

    /**
     * Returns the top edge, in root coordinates, of the single node with this text, used to
     * compare row order. fetchSemanticsNode fails when no node matches or several do.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun ledgerTotalsTheSelectedSlotPutsTheWinnerFirstShowsDetailAndShares() {
        open(LedgerActivity::class.java)
        // 12 = 100 + 30, 56 = 200, 34 = 50; the evening's 905 is left out.
        compose.onNodeWithText("130").assertExists()
        compose.onNodeWithText("အကွက်ရေ: 3").assertExists()
        compose.onNodeWithText("စုစုပေါင်း: 380").assertExists()
        // The winner's row (130) sits above 200 even though 200 is larger.
        assertTrue(top("130") < top("200"))

        // Capture starts a chooser, and the shared text is inside it as EXTRA_INTENT.
        compose.onNodeWithContentDescription("Capture Payout List").performClick()
        var shared: Intent? = null
        scenario!!.onActivity { shared = shadowOf(it).nextStartedActivity }
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared text lists rows largest first and does not use the screen's winner-first
        // order.
        assertEquals("56 - 200\n12 - 130\n34 - 50\nစုစုပေါင်း: 380", text)

        // Tapping a row opens its detail, showing who sold 12 and how much.
        compose.onNodeWithText("130").performClick()
        compose.onNodeWithText("အသေးစိတ်").assertExists()
        compose.onNodeWithText("Aye").assertExists()
        compose.onNodeWithText("100").assertExists()
        compose.onNodeWithText("Bo").assertExists()
        compose.onNodeWithText("30").assertExists()
    }

    @Test
    fun ledgerKeepsItsAppStateOnRecompositionAndSharesFromTheAppContextAsANewTask() {
        open(LedgerActivity::class.java)
        val states = mutableListOf<AppState>()
        val tick = mutableStateOf(0)
        // The ledger's content is replaced by a harness that records the AppState from every
        // composition.
        scenario!!.onActivity { a ->
            (a as ComponentActivity).setContent {
                // Reading tick subscribes this composition to it, so changing tick recomposes it.
                tick.value
                states += LedgerActivityKt.rememberAppState(currentComposer, 0)
                // The top bar gets the application context, and starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Row { PayoutScreenTopBarActions(mutableStateOf(false), mutableStateOf(false), a.applicationContext, listOf("12" to 130), 130) }
            }
        }
        // Causes one recomposition, so states gets a second entry.
        compose.runOnIdle { tick.value++ }
        compose.waitForIdle()
        assertEquals(2, states.size)
        // Both compositions got the same instance, so the state was remembered and not rebuilt.
        assertSame(states[0], states[1])

        compose.onNodeWithText("Share").performClick()
        // The start came from the application, so its intent is read from the application's
        // shadow.
        val chooser = shadowOf(ctx as Application).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun accountsShowOneCardPerAgentAndLongPressCopiesItsSummary() {
        // Opened on another selected date, then today is chosen as start and end (single-day mode).
        val other = LocalDate.parse(day).let { if (it.dayOfMonth == 1) it.plusDays(1) else it.minusDays(1) }
        SellerPrefs.setSelectedDate(ctx, other.toString())
        open(AccountActivity::class.java)
        // The loop sets the start date on the first pass and the end date on the second. Each pass
        // taps the first field that still shows the other day, picks today and confirms.
        repeat(2) {
            compose.onAllNodesWithText(other.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))[0].performClick()
            // Today is found by the picker's "Month d, yyyy" label in US English, matched as a
            // substring.
            compose.onNodeWithText(LocalDate.parse(day).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true).performClick()
            compose.onNodeWithText("OK").performClick()
        }
        // There is one card for each agent, and each is headed with the day and Morning.
        compose.onAllNodesWithText("$day ( Morning )").assertCountEquals(2)
        // Aye: 150 at 10% = 15, 135 left; 100 on the winner 12 pays 8000.
        compose.onNodeWithText("150ကျပ်").assertExists()
        compose.onNodeWithText("15 ကျပ် ( 10% )").assertExists()
        compose.onNodeWithText("8000 ( 100 ဘိုး )").assertExists()
        // Aye's result is 135 - 8000 = -7865, shown without a sign.
        compose.onNodeWithText("7865 ကျပ်").assertExists()
        // Bo: 230 at 15% = 34 (truncated), 196 left, 30 on 12 pays 2400; the larger total comes first.
        compose.onNodeWithText("34 ကျပ် ( 15% )").assertExists()
        // Bo's result is 196 - 2400 = -2204.
        compose.onNodeWithText("2204 ကျပ်").assertExists()
        // Bo (230) comes above Aye (150).
        assertTrue(top("Bo") < top("Aye"))

        compose.onNodeWithText("Aye").performTouchInput { longClick() }
        ShadowLooper.idleMainLooper()
        assertEquals("ကော်ပီ ယူပြီးပါပီ။", ShadowToast.getTextOfLatestToast())
        val copied = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied summary uses emoji-led lines and writes 8,000 with a separator, unlike the
        // card.
        assertTrue(copied, copied.startsWith("📅 $day ( Morning )"))
        assertTrue(copied, copied.contains("👤 အမည် – Aye"))
        assertTrue(copied, copied.contains("🎯 ပေါက်ဂဏန်း – 8,000 Ks ( 100 ဘိုး )"))
    }

    @Test
    fun reportShowsProfitOrLossAndBreakSummaryForTheSlot() {
        // The break is set to 100 for m only.
        SellerPrefs.setBreakAmount1ForTime(ctx, "m", 100)
        // Broker B1 already holds 150 of 56, which lowers what the break keeps of 56.
        BrokerStore.addSubmission("B1", day, "m", listOf("56" to 150))
        open(ReportActivity::class.java)
        // Sales 380, commission 38, 342 left; 130 on 12 pays 10400: a loss of 10058.
        compose.onNodeWithText("380").assertExists()
        compose.onNodeWithText("ပေါက်သီး (130 ဘိုး)").assertExists()
        compose.onNodeWithText("အသားတင် (အရှုံး)").assertExists()
        compose.onNodeWithText("10058").assertExists()
        // Break: 12 capped at 100, 34 = 50, 56 = 200 less 150 brokered; 200 - 20 = 180 against 100 x 80.
        compose.onNodeWithText("ဘရိတ် (အရှုံး)").assertExists()
        compose.onNodeWithText("- 7820").assertExists()
        // The combined result is -10058 + -7820 = -17878.
        compose.onNodeWithText("- 17878").assertExists()

        // A cancelled date picker opens again on the next tap.
        compose.onNodeWithText("စဦးရက်", substring = true).performClick()
        compose.waitForIdle()
        // The dialog is cancelled instead of answered, and the screen must still open a new picker
        // on the next tap.
        val cancelled = ShadowDialog.getLatestDialog().apply { cancel() }
        ShadowLooper.idleMainLooper()
        compose.onNodeWithText("စဦးရက်", substring = true).performClick()
        compose.waitForIdle()
        assertTrue(ShadowDialog.getLatestDialog() !== cancelled && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun reportArithmeticForAnotherSlotWithoutWinnerCountsProfitTruncatesCommissionAndCapsTheBreak() {
        SellerPrefs.setBreakAmount1ForTime(ctx, "e", 500)
        open(ReportActivity::class.java)
        // Switches the report's sales time from Morning to Evening through its selector.
        compose.onNodeWithText("အချိန် - Morning").performClick()
        compose.onNodeWithText("Evening").performClick()
        // 905 at 10% = 90 (90.5 truncated), 815 left and nothing paid: a profit.
        compose.onNodeWithText("905").assertExists()
        compose.onNodeWithText("90").assertExists()
        // Left after commission, and the same as the net profit.
        compose.onAllNodesWithText("815").assertCountEquals(2)
        compose.onNodeWithText("အသားတင် (အမြတ်)").assertExists()
        // Break keeps 500 of the 905: 500 - 50 = 450; total 815 + 450.
        compose.onNodeWithText("ဘရိတ် (အမြတ်)").assertExists()
        compose.onNodeWithText("+ 450").assertExists()
        compose.onNodeWithText("+ 1265").assertExists()
    }
}
