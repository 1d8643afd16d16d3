/*
 * Exercises, under Robolectric, the paste screen, the voucher list and detail screens, the
 * CopyLogic parser and CommissionStore. The paste test follows text from the clipboard into the
 * paste area, through line colouring and running totals, past the closed-number dialog on submit,
 * and into a stored submission. The voucher test opens the list, follows the started intent into
 * the detail screen, and edits, copies and deletes there. The parser tests reduce each parse to a
 * number-to-amount map through p and compare it with maps built by all. seed gives every test
 * fresh stores and an agent "a" named Aung.
 */
package com.valbetia.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.ShopFixtures.DATE
import com.valbetia.admin.ShopFixtures.clip
import com.valbetia.admin.ShopFixtures.popupPick
import com.valbetia.admin.ShopFixtures.resetStores
import com.valbetia.admin.ShopFixtures.row
import com.valbetia.admin.ShopFixtures.text
import com.valbetia.admin.parser.CopyLogic
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.TopCloseNumberStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class PasteVoucherTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() {
        // Empties the stores before each test, including both closed-number stores, so a number
        // closed in one test cannot change the totals or dialogs of another.
        resetStores(ctx)
        CloseNumberStore.clearAll(ctx)
        TopCloseNumberStore.clearAll(ctx)
        // The activity intents in these tests carry id "a", so this agent's name "Aung" is what
        // the paste screen shows as its title.
        CommissionActivity.staticCommissionList.add(Commission("a", "Aung", "", "10", ""))
    }

    /**
     * associate keeps only the last amount for a repeated number, so the test of summed duplicates
     * reads successfulItems directly instead of calling p.
     */
    private fun p(text: String): Map<String, Int> = CopyLogic.parse(text).successfulItems.associate { it.number to it.amount }
    /**
     * Maps every given number to one amount, e.g. all(500, "12", "34") is {12=500, 34=500}. Tests
     * join several such maps with + and never repeat a key across them.
     */
    private fun all(amount: Int, vararg nums: String) = nums.associateWith { amount }
    private fun tv(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun pastedLinesAreColouredCountedAndSubmittedThroughTheClosedNumbers() {
        // "34" is closed before the screen opens, so submitting a line that contains 34 raises the
        // closed-number dialog.
        CloseNumberStore.addNumber(ctx, "34")
        val act = Robolectric.buildActivity(PasteActivity::class.java,
            Intent(ctx, PasteActivity::class.java).putExtra("commissionId", "a")).setup().get()
        // With the paste area still empty, submitting stores nothing and only shows the refusal
        // toast.
        act.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("No valid entries to submit.", ShadowToast.getTextOfLatestToast())

        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A clip without text, such as a link, pastes nothing.
        cm.setPrimaryClip(ClipData.newRawUri("v", Uri.parse("content://shop/1")))
        act.findViewById<View>(R.id.btnPaste).performClick()
        assertEquals("", act.findViewById<EditText>(R.id.etPasteArea).text.toString())
        // The first paste gives two valid lines and one invalid line "abc". The second paste adds
        // one more valid line, so both pastes end up in the same area.
        cm.setPrimaryClip(ClipData.newPlainText("v", "12=1000\n34 56 500\nabc"))
        act.findViewById<View>(R.id.btnPaste).performClick()
        cm.setPrimaryClip(ClipData.newPlainText("v", "78R500 90 300"))
        act.findViewById<View>(R.id.btnPaste).performClick()
        // Advances the main looper by 300 ms so that work posted by the pastes has run before the
        // titles and totals are read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)

        assertEquals("Aung", tv(act, R.id.tvTitle))
        // Last counts only the latest paste: "78R500 90 300" gives 78 and 87 at 500 and 90 at 300,
        // so 1300. Grand adds 12=1000 and 34, 56 at 500 to reach 3300.
        assertEquals("Last: 1300", tv(act, R.id.tvLastTotal))
        assertEquals("Total: 3300", tv(act, R.id.tvGrandTotal))
        val et = act.findViewById<EditText>(R.id.etPasteArea)
        val colour = { line: String ->
            val start = et.text.indexOf(line)
            (et.text as Spanned).getSpans(start, start + line.length, ForegroundColorSpan::class.java).single().foregroundColor
        }
        val green = ContextCompat.getColor(ctx, R.color.primary_green)
        // Each line carries exactly one colour span, since single() fails otherwise. The three
        // parsed lines are green and "abc" is red.
        assertEquals(listOf(green, green, green, ContextCompat.getColor(ctx, R.color.text_red)), listOf("78R500 90 300", "12=1000", "34 56 500", "abc").map(colour))

        act.findViewById<View>(R.id.btnSubmit).performClick()
        // Declining the closed-number dialog drops 34 and its 500, so the stored total is 3300 −
        // 500 = 2800, while every other number keeps its amount.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        val s = CommissionStore.getSubmissions("a").single()
        assertEquals(Triple(DATE, "m", 2800), Triple(s.date, s.timeOfDay, s.total))
        assertEquals(all(500, "56", "78", "87") + all(1000, "12") + all(300, "90"), s.items.toMap())
        assertEquals("စာရင်းတင်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())
        // After a successful submit the screen shows the done toast and finishes.
        assertTrue(act.isFinishing)
    }

    @Test
    fun vouchersOfSelectedDateAndTimeWithDetailCopyEditAndDelete() {
        // Started without an agent's id, the list opens empty instead of crashing.
        assertNull(Robolectric.buildActivity(VoucherListActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvVouchers).adapter)
        // Two vouchers fall on DATE in session "m" and one falls on another date. The list shows
        // only the first two, so it has two rows.
        CommissionStore.addSubmission("a", listOf("12" to 500), 500, DATE, "m")
        CommissionStore.addSubmission("a", listOf("99" to 100), 100, "2024-04-30", "m")
        CommissionStore.addSubmission("a", listOf("34" to 300, "56" to 700), 1000, DATE, "m")
        val list = Robolectric.buildActivity(VoucherListActivity::class.java,
            Intent(ctx, VoucherListActivity::class.java).putExtra("commissionId", "a")).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvVouchers)
        assertEquals(2, rv.adapter!!.itemCount)
        // The row shows the date in day.month.year form with the session's label in brackets.
        assertEquals("01.05.2024 ( မနက် )", row(rv, 1).text(R.id.tvDate))

        row(rv, 1).performClick()
        val open = shadowOf(list).nextStartedActivity
        // The extra is the voucher's index in the store (2), not its row position (1), because the
        // list skips the voucher on the other date.
        assertEquals(2, open.getIntExtra("submissionIndex", -1))
        val detail = Robolectric.buildActivity(VoucherDetailActivity::class.java, open).setup().get()
        val rvd = detail.findViewById<RecyclerView>(R.id.rvDetail)
        // Detail rows list the larger amount first: 56/700 before 34/300.
        assertEquals(listOf("56" to "700", "34" to "300"), (0..1).map { row(rvd, it).let { r -> r.text(R.id.tvNum) to r.text(R.id.tvAmount) } })
        assertEquals("1000", tv(detail, R.id.tvTotal))

        // The edit dialog's first field is the number and its second is the amount, in the
        // depth-first order editTexts returns. Replacing 34=300 with 43=400 makes the total 700 +
        // 400 = 1100.
        popupPick(row(rvd, 1), "Edit")
        val edits = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.let { editTexts(it) }
        edits[0].setText("43"); edits[1].setText("400")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(mapOf("56" to 700, "43" to 400), CommissionStore.getSubmissions("a")[2].items.toMap())
        assertEquals("1100", tv(detail, R.id.tvTotal))
        detail.findViewById<View>(R.id.ivCopyVoucher).performClick()
        // The copied text ends with the items, a rule line, the total 1100, a commission of 110
        // (10% of 1100, matching the "10" seeded for agent "a") and the remainder 990.
        assertTrue(clip(ctx).endsWith("56=700\n43=400\n-----------------------\nစုစုပေါင်း 1100\nကော်မရှင်ခ 110\nကျန်ငွေ 990"))

        popupPick(row(rvd, 0), "Delete")
        // Deleting detail row 0 (56=700) leaves only 43=400 in the voucher at store index 2.
        assertEquals(listOf("43" to 400), CommissionStore.getSubmissions("a")[2].items)

        // List row 0 is the voucher at store index 0 (total 500). Deleting it leaves the stored
        // totals 100 and 400 in order, and one row on screen.
        popupPick(row(rv, 0), "Delete")
        assertEquals("ဖျက်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(100, 400), CommissionStore.getSubmissions("a").map { it.total })
        assertEquals(1, rv.adapter!!.itemCount)
    }

    /**
     * Walks the view tree depth-first in child order, so the fields come back in the order they
     * appear in the dialog layout.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun copyLogic_plainAndGroupedLinesBurmeseDigitsAndSingleLineSplit() {
        assertEquals(all(1000, "12"), p("12=1000"))
        // The same number and amount, joined by a word instead of "=", parse alike.
        assertEquals(all(1000, "12"), p("12ဒဲ့1000"))
        assertEquals(all(500, "12", "34", "56", "78"), p("12/34/56/78 500"))
        assertEquals(all(1000, "12"), p("၁၂=၁၀၀၀"))
        // A single pasted line is cut after each amount, a reverse amount staying with its line.
        assertEquals(all(500, "12", "34") + all(200, "56"), p("12 34 500 56 200"))
        // Numbers joined by "=" all take the first amount, 500. Their reverses take the amount
        // after R, 1000.
        assertEquals(all(500, "12", "34", "56", "78") + all(1000, "21", "43", "65", "87"), p("12=34=56=78=500R1000"))
        // Same-number lines add up, and the list is sorted by amount.
        assertEquals(listOf("12" to 1500, "34" to 200), CopyLogic.parse("12=1000\n12=500\n34=200").successfulItems.map { it.number to it.amount })
    }

    @Test
    fun copyLogic_reverseFormsWithAndWithoutHalving() {
        // With reverse off, R gives each number and its reverse the full amount. A double such as
        // 11 has no separate reverse.
        assertEquals(all(1000, "12", "21", "34", "43"), p("12.34R1000"))
        assertEquals(all(500, "11"), p("11R500"))
        // "1000R500" gives the forward numbers 1000 and the reversed ones 500, with or without
        // spaces around R.
        assertEquals(all(1000, "12", "34") + all(500, "21", "43"), p("12 34 1000R500"))
        assertEquals(all(1000, "12", "34") + all(500, "21", "43"), p("12 34 1000 R 500"))
        // The number on the line before the R line joins it.
        assertEquals(all(500, "12", "21", "34", "43"), p("12\n34R500"))
        // With reverse on, halving applies: 1000 is split into 500 per direction. 11R500 stays
        // whole because 11 has no reverse. "1000R500" halves only the reverse part to 250.
        // "12\n34R500" halves 500 to 250 for every number.
        SellerPrefs.setReverseEnabled(ctx, true)
        assertEquals(all(500, "12", "21", "34", "43"), p("12.34R1000"))
        assertEquals(all(500, "11"), p("11R500"))
        assertEquals(all(500, "12", "34") + all(250, "21", "43"), p("12 34 1000R500"))
        assertEquals(all(250, "12", "21", "34", "43"), p("12\n34R500"))
    }

    @Test
    fun copyLogic_keywordForms() {
        // Each keyword line maps to the exact numbers it must expand to, each at 500. For example,
        // the B line gives the numbers whose digits add up to 7 or 17, and the ခွေပူး form adds
        // the doubles 11 and 22 to 12 and 21.
        val lines = mapOf(
            "2ထိပ်500" to (20..29).map { "$it" },
            "3နောက်500" to (0..9).map { "${it}3" },
            "7B500" to listOf("07", "16", "25", "34", "43", "52", "61", "70", "89", "98"),
            "5ပါ500" to (0..99).map { "%02d".format(it) }.filter { '5' in it },
            "12ခွေ500" to listOf("12", "21"),
            "12ခွေပူး500" to listOf("11", "12", "21", "22"),
            "1ကပ်23=500" to listOf("12", "21", "13", "31"),
            "ညီကို500" to CopyLogic.NYI_KO_NUMBERS,
            "ပါဝါ 500" to CopyLogic.POWER_NUMBERS,
            "N500" to CopyLogic.NAKHAT_NUMBERS,
            "အပူး500" to CopyLogic.DOUBLES_NUMBERS,
            "မပူး500" to listOf("11", "33", "55", "77", "99"),
            "2စုံရှေ့ကပ်500" to listOf("02", "22", "42", "62", "82"),
        )
        lines.forEach { (line, nums) -> assertEquals(line, nums.associateWith { 500 }, p("x\n$line")) }
        // An amount written with a leading zero, "050", makes the keyword line invalid.
        assertEquals(listOf("2ထိပ်050"), CopyLogic.parse("x\n2ထိပ်050").invalidLines.drop(1))
    }

    @Test
    fun copyLogic_pendingNumbersSetDigitsAndInvalidLines() {
        // Numbers on lines with no amount wait until a later line supplies one, whether that line
        // starts with "=", with a number, or is only the amount.
        assertEquals(all(500, "12", "34", "56"), p("12\n34\n56=500"))
        assertEquals(all(500, "12", "34"), p("12\n34\n=500"))
        assertEquals(all(500, "12", "34"), p("12\n34\n500"))
        // A three-digit line followed by ခွေပူး gives every ordered pair of the digits 1, 2 and 3,
        // doubles included: 9 numbers. Plain ခွေ leaves out the doubles, giving 6.
        assertEquals(all(500, "11", "12", "13", "21", "22", "23", "31", "32", "33"), p("123\nခွေပူး 500"))
        assertEquals(all(500, "12", "13", "21", "23", "31", "32"), p("123\nခွေ500"))
        // 12=50 is rejected although 12=1000 is accepted. Only successful lines count toward the
        // total of 1000.
        val r = CopyLogic.parse("12=1000\nabc\n12=50\n1 ထောင်")
        assertEquals(listOf("abc", "12=50", "1 ထောင်"), r.invalidLines)
        assertEquals(listOf("12=1000"), r.successfulLines)
        assertEquals(1000, r.total)
    }

    @Test
    fun commissionStore_mergesFiltersByDateAndTimeAndDeletes() {
        // The duplicate 12 merges into 5 + 2 = 7. The stored total is 10, computed from the items,
        // not the 0 passed in.
        CommissionStore.addSubmission("a", listOf("12" to 5, "7" to 3, "12" to 2), 0, DATE, "m")
        CommissionStore.addSubmission("a", listOf("12" to 100), 100, DATE, "e")
        CommissionStore.addSubmission("a", listOf("12" to 100), 100, "2024-04-30", "m")
        CommissionStore.addSubmission("b", listOf("12" to 40), 40, DATE, "m")
        assertEquals(listOf("12" to 7, "7" to 3), CommissionStore.getSubmissions("a")[0].items)
        assertEquals(10, CommissionStore.getSubmissions("a")[0].total)
        assertEquals(listOf("12" to 7, "7" to 3), CommissionStore.getAggregatedNumbers("a", DATE, "m"))
        // Across all agents for DATE and "m", 12 sums to 7 from "a" plus 40 from "b", giving 47.
        assertEquals(mapOf("12" to 47, "7" to 3), CommissionStore.getAllEntriesForDateAndTime(ctx, DATE, "m").toMap())
        // Renaming 7 to 12 with amount 4 merges into the existing 12: 7 + 4 = 11, leaving one
        // item.
        CommissionStore.updateSubmissionItem("a", 0, "7", "12", 4)
        assertEquals(listOf("12" to 11), CommissionStore.getSubmissions("a")[0].items)

        // Deleting a voucher's only item deletes the voucher: its detail screen closes instead of showing the next one.
        val detail = Robolectric.buildActivity(VoucherDetailActivity::class.java, Intent(ctx, VoucherDetailActivity::class.java)
            .putExtra("commissionId", "a").putExtra("submissionIndex", 0)).setup().get()
        popupPick(row(detail.findViewById(R.id.rvDetail), 0), "Delete")
        assertEquals("ဤဘောင်ချာကို ဖျက်ပြီးပါပြီ", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        // What remains are the "e" voucher and the voucher on the other date.
        assertEquals(listOf("e", "m"), CommissionStore.getSubmissions("a").map { it.timeOfDay })
        // An index past the end deletes nothing, so two vouchers remain.
        CommissionStore.deleteSubmission("a", 5)
        assertEquals(2, CommissionStore.getSubmissions("a").size)
        // Clears only agent "a"; agent "b" keeps its voucher.
        CommissionStore.deleteAllForCommission("a")
        assertEquals(listOf(0, 1), listOf("a", "b").map { CommissionStore.getSubmissions(it).size })
    }
}
