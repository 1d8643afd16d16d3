/*
 * These tests cover KeypadActivity, the number-entry keypad opened for agent c1, by pressing its
 * Compose keys. seed clears the commission and closed-number stores and sets the date and sales
 * time m that a saved submission carries. Each entry is typed as number, amount and OK, and is
 * listed with a running total. Save writes all entries as one CommissionStore submission. An entry
 * on a closed number waits on a dialog, and the test answers it.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.TopCloseNumberStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp-mdpi")
class KeypadTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * lateinit means every test must call open, or the scenario.close() in close throws.
     */
    private lateinit var scenario: ActivityScenario<KeypadActivity>

    @Before
    fun seed() {
        AppState.setAppContext(ctx)
        CommissionStore.clearAll(ctx)
        CloseNumberStore.clearAll(ctx)
        TopCloseNumberStore.clearAll(ctx)
        SellerPrefs.setSelectedDate(ctx, "2024-05-01")
        SellerPrefs.setCurrentSalesTimeId(ctx, "m")
    }

    @After
    fun close() = scenario.close()

    // Opened as the commission card's + icon opens it.
    private fun open() {
        scenario = ActivityScenario.launch(Intent(ctx, KeypadActivity::class.java).putExtra("commissionId", "c1"))
    }

    // The keypad sits below the fields that echo the input, so a key is the last node with its label.
    private fun press(vararg keys: String) = keys.forEach {
        compose.onAllNodesWithText(it).onLast().performClick()
        compose.waitForIdle()
    }

    /**
     * Returns the latest AlertDialog. The cast fails if the last dialog shown is of another class.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Taps a dialog button, then lets the looper and Compose settle so the list shows the answer.
     */
    private fun answer(d: AlertDialog, button: Int) {
        d.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    @Test
    fun entriesAreListedAndSavedAsOneSubmissionForTheAgent() {
        open()
        // Typing 12, then 500, then OK adds 12 = 500.
        press("1", "2", "5", "0", "0", "OK")
        compose.onNodeWithText("12 = 500").assertExists()
        compose.onNodeWithText("စုစုပေါင်း: 500").assertExists()

        // Keyword head on 2: every number from 20 to 29.
        press("ပုံစံ", "ထိပ်", "2", "5", "0", "0", "OK")
        (20..29).forEach { compose.onNodeWithText("$it = 500").assertExists() }
        // The total is 500 + 10 x 500 = 5500.
        compose.onNodeWithText("စုစုပေါင်း: 5500").assertExists()

        press("သိမ်းမည်")
        // Lets the save's toast be posted before it is read.
        ShadowLooper.idleMainLooper()
        val subs = CommissionStore.getSubmissions("c1")
        assertEquals(1, subs.size)
        // Items are saved in the order they were entered, with date and time taken from
        // SellerPrefs.
        assertEquals(listOf("12" to 500) + (20..29).map { "$it" to 500 }, subs[0].items)
        assertEquals(5500, subs[0].total)
        assertEquals("2024-05-01", subs[0].date)
        assertEquals("m", subs[0].timeOfDay)
        assertEquals("စာရင်းတင်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closedNumbersPassTheirDialogsAndSmallAmountsAddNothing() {
        // 12 is fully closed, and any number starting with 3 is top-closed.
        CloseNumberStore.addNumber(ctx, "12")
        TopCloseNumberStore.addNumber(ctx, "3")
        open()

        // 12 R 500 gives 12 and 21 (CopyLogic's reverse form); closed 12 waits in its dialog.
        press("1", "2", "R", "5", "0", "0", "OK")
        val closed = dialog()
        assertTrue(closed.isShowing)
        // 21 is not listed yet, because the entry waits on closed 12's dialog.
        compose.onNodeWithText("21 = 500").assertDoesNotExist()
        // Declined: only 21 is listed.
        answer(closed, DialogInterface.BUTTON_NEGATIVE)
        compose.onNodeWithText("21 = 500").assertExists()
        compose.onNodeWithText("12 = 500").assertDoesNotExist()

        // 34 starts with the top-closed 3: taken with the amount edited in its dialog.
        press("3", "4", "6", "0", "0", "OK")
        val top = dialog()
        // The top-closed dialog offers an editable amount, and 200 replaces the typed 600.
        top.findViewById<EditText>(R.id.etBlockedAmount)!!.setText("200")
        answer(top, DialogInterface.BUTTON_POSITIVE)
        compose.onNodeWithText("34 = 200").assertExists()
        // The total is 500 + 200 = 700.
        compose.onNodeWithText("စုစုပေါင်း: 700").assertExists()

        // An amount under 100 adds nothing and leaves the input to edit.
        press("5", "6", "5", "0", "OK")
        compose.onNodeWithText("56 = 50").assertDoesNotExist()
        compose.onNodeWithText("စုစုပေါင်း: 700").assertExists()
        // The typed 56 is still shown, ready to edit.
        compose.onNodeWithText("56").assertExists()
    }
}
