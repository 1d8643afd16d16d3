/*
 * Drives the settings screens through Robolectric: sales times, closed and top-closed numbers,
 * seller settings, winning numbers, session time pickers, the copy guide and the main settings
 * button. setUp fixes the selected date and current sales time "t1", and the closed-number stores
 * are scoped by both, as the closed and top-closed store test shows. The helpers share one
 * pattern: open a screen, click, answer the latest dialog through enterInDialog or confirmLatest,
 * then read the toast with toast() and check the store. rowOf forces layout so RecyclerView rows
 * exist before they are clicked, and started reads which screen a click opened.
 */
package com.valbetia.admin

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.valbetia.admin.guide.CopyGuideActivity
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.TopCloseNumberStore
import com.valbetia.admin.store.WinningNumberStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val date = "2025-03-01"

    @Before
    fun setUp() {
        // Sales times are cleared here. The date and session are set because the closed-number
        // stores and the winning numbers are read for them.
        SalesTimeStore.clearAll(ctx)
        SellerPrefs.setSelectedDate(ctx, date)
        SellerPrefs.setCurrentSalesTimeId(ctx, "t1")
    }

    private fun toast(): String {
        // Runs posted work on the main looper first, so a toast shown from a dialog callback is
        // already the latest one.
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Each call removes the next started intent, so consecutive clicks are checked in the order
     * they started screens. It returns null when nothing was started.
     */
    private fun started(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

    private fun enterInDialog(text: String) {
        val d = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(d).view as EditText).setText(text)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun confirmLatest() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun rowOf(rv: RecyclerView, position: Int): View {
        // A RecyclerView creates no rows until it is measured and laid out. A fixed 400×400 size
        // gives the first rows holders. A position that is not laid out returns null, and !! then
        // fails the test.
        val exactly = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY)
        rv.measure(exactly, exactly)
        rv.layout(0, 0, 400, 400)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A null intent opens the screen to add a new sales time. The intent started by the list's
     * edit choice opens it to edit an existing one.
     */
    private fun addSalesTime(name: String, commission: String, multiplier: String, edit: Intent? = null): Activity {
        val a = Robolectric.buildActivity(AddSalesTimeActivity::class.java, edit).setup().get()
        a.findViewById<EditText>(R.id.etName).setText(name)
        a.findViewById<EditText>(R.id.etCommission).setText(commission)
        a.findViewById<EditText>(R.id.etMultiplier).setText(multiplier)
        a.findViewById<View>(R.id.fabSave).performClick()
        return a
    }

    @Test
    fun salesTimes_addEditAndDeleteAfterConfirmation() {
        assertTrue(addSalesTime("မနက် 12:01", "10", "80").isFinishing)
        val saved = SalesTimeStore.getSalesTimes(ctx).single()
        // The id is generated on save, so it is taken from the stored value. The commission is
        // kept as a Double and the multiplier as an Int.
        assertEquals(SalesTime(saved.id, "မနက် 12:01", 10.0, 80), saved)

        val list = Robolectric.buildActivity(SalesTimeActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rowOf(rv, 0).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val editIntent = shadowOf(list).nextStartedActivity
        val edit = addSalesTime("ညနေ 4:30", "12", "85", editIntent)
        assertTrue(edit.isFinishing)
        // Editing keeps the same id and replaces the entry instead of adding a second one.
        assertEquals(listOf(SalesTime(saved.id, "ညနေ 4:30", 12.0, 85)), SalesTimeStore.getSalesTimes(ctx))
        // Opened to edit and saved untouched, a commission with a fraction is shown and kept.
        val half = SalesTime(saved.id, "ညနေ 4:30", 12.5, 85)
        SalesTimeStore.saveSalesTimes(ctx, listOf(half))
        val again = Robolectric.buildActivity(AddSalesTimeActivity::class.java, Intent(ctx, AddSalesTimeActivity::class.java).putExtra("SALES_TIME", half)).setup().get()
        assertEquals("12.5", again.findViewById<EditText>(R.id.etCommission).text.toString())
        again.findViewById<View>(R.id.fabSave).performClick()
        assertEquals(listOf(half), SalesTimeStore.getSalesTimes(ctx))

        // The same list and RecyclerView are reused after the edit. After the delete, its adapter
        // must report zero rows.
        rowOf(rv, 0).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        confirmLatest()
        assertEquals("ဖျက်ပြီးပါပြီ", toast())
        assertTrue(SalesTimeStore.getSalesTimes(ctx).isEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun closedNumbers_addATwoDigitNumberThenDeleteIt() {
        val a = Robolectric.buildActivity(CloseNumberActivity::class.java).setup().get()
        a.findViewById<View>(R.id.fabAdd).performClick()
        enterInDialog("42")
        assertEquals("ဂဏန်း 42 ထည့်ပြီးပါပြီ", toast())
        // A closed number is stored with the value 0.
        assertEquals(mapOf("42" to 0), CloseNumberStore.getAll(ctx))

        val rv = a.findViewById<RecyclerView>(R.id.rvNumbers)
        assertEquals("42", (rowOf(rv, 0) as TextView).text.toString())
        rowOf(rv, 0).performClick()
        confirmLatest()
        assertEquals("ဂဏန်း 42 ဖျက်ပြီးပါပြီ", toast())
        assertTrue(CloseNumberStore.getAll(ctx).isEmpty())
    }

    @Test
    fun topClosedDigits_addADigitThenDeleteItByLongPress() {
        val a = Robolectric.buildActivity(TopCloseNumberActivity::class.java).setup().get()
        a.findViewById<View>(R.id.fabAdd).performClick()
        enterInDialog("7")
        assertEquals("ဂဏန်း 7 ထည့်ပြီးပါပြီ", toast())
        // Top-closed entries are single digits.
        assertEquals(setOf("7"), TopCloseNumberStore.getAll(ctx).keys)

        val rv = a.findViewById<RecyclerView>(R.id.rvNumbers)
        // Here a long press, not a click, asks to delete the row.
        rowOf(rv, 0).performLongClick()
        confirmLatest()
        assertEquals("ဂဏန်း 7 ဖျက်ပြီးပါပြီ", toast())
        assertTrue(TopCloseNumberStore.getAll(ctx).isEmpty())
    }

    @Test
    fun sellerSettings_licenceInfoReverseSwitchScreensAndRecordsOnlyReset() {
        SalesTimeStore.addSalesTime(ctx, SalesTime("t1", "မနက်", 10.0, 80))
        WinningNumberStore.saveWinningNumber(ctx, date, "t1", "37")
        CloseNumberStore.addNumber(ctx, "42")
        val a = Robolectric.buildActivity(SellerSettingsActivity::class.java).setup().get()
        // Under the test runner no licence is active.
        assertEquals("License: Not Activated", a.findViewById<TextView>(R.id.tvLicenseInfo).text.toString())

        a.findViewById<Switch>(R.id.switchReverse).performClick()
        // The switch turns on halving, as in the parser test where R amounts are split.
        assertTrue(SellerPrefs.isReverseEnabled(ctx))
        assertEquals("တစ်ဝက် ( R )", a.findViewById<TextView>(R.id.tvReverseStatus).text.toString())

        val screens = mapOf(
            R.id.btnCloseNumber to CloseNumberActivity::class.java, R.id.btnWinningNumbers to WinningNumberActivity::class.java,
            R.id.btnTopCloseNumber to TopCloseNumberActivity::class.java, R.id.btnSalesTime to SalesTimeActivity::class.java
        )
        // Each button must start its own screen. started consumes one intent per click.
        screens.forEach { (id, cls) ->
            a.findViewById<Button>(id).performClick()
            assertEquals(cls.name, started(a))
        }

        // In the reset dialog, list item 0 is chosen and confirmed. Winning and closed numbers are
        // wiped, but the sales times are kept and the screen finishes.
        a.findViewById<Button>(R.id.btnReset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("စာရင်းအားလုံး ဖျက်ပြီးပါပြီ", toast())
        assertTrue(WinningNumberStore.getAllWinningNumbers(ctx).isEmpty())
        assertTrue(CloseNumberStore.getAll(ctx).isEmpty())
        assertEquals(listOf("t1"), SalesTimeStore.getSalesTimes(ctx).map { it.id })
        assertTrue(a.isFinishing)
    }

    @Test
    fun winningNumbers_setForTheSelectedDateAndEachSalesTime() {
        SalesTimeStore.saveSalesTimes(ctx, listOf(SalesTime("t1", "မနက်", 10.0, 80), SalesTime("t2", "ညနေ", 10.0, 80)))
        WinningNumberStore.saveWinningNumber(ctx, date, "t1", "05")
        val a = Robolectric.buildActivity(WinningNumberActivity::class.java).setup().get()
        assertEquals(date, a.findViewById<TextView>(R.id.tvDate).text.toString())
        val lv = a.findViewById<ListView>(R.id.lvWinningNumbers)
        fun rows() = (0 until lv.adapter.count).map { lv.adapter.getItem(it).toString() }
        // Each row is the sales time's name, four spaces, then the winning number or "--" when
        // none is saved.
        assertEquals(listOf("မနက်    05", "ညနေ    --"), rows())

        shadowOf(lv).performItemClick(1)
        enterInDialog("7")
        // A single digit is refused, and t2 stays unset, read as "".
        assertEquals("၂လုံးဂဏန်းသာ ထည့်ပေးပါ", toast())
        assertEquals("", WinningNumberStore.getWinningNumber(ctx, date, "t2"))

        shadowOf(lv).performItemClick(1)
        enterInDialog("73")
        assertEquals("ထွက်ဂဏန်း 73 သိမ်းပြီးပါပြီ", toast())
        assertEquals("73", WinningNumberStore.getWinningNumber(ctx, date, "t2"))
        assertEquals(listOf("မနက်    05", "ညနေ    73"), rows())
        // After the number is saved for t2, the evening result reads 73.
        assertEquals("73", SellerPrefs.getEveningResult(ctx))
    }

    @Test
    fun settings_timePickersRefuseTheOtherSession_switchesAndButtons() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val btn = a.findViewById<Button>(R.id.btnMorningStart)
        val before = btn.text.toString()
        // Opens the morning-start picker, sets the time, and confirms.
        fun pick(hour: Int, minute: Int) {
            btn.performClick()
            val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
            picker.updateTime(hour, minute)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // 14:05 is refused and the label keeps its old text. 8:30 is accepted and shown without a
        // leading zero.
        pick(14, 5)
        assertEquals("မနက်ပိုင်း အချိန်သာ ရွေးချယ်နိုင်ပါသည် (AM)", toast())
        assertEquals(before, btn.text.toString())
        pick(8, 30)
        assertEquals("8:30", btn.text.toString())
        assertEquals("အချိန်သတ်မှတ်ပြီးပါပြီ: 8:30 AM", toast())

        val switch = a.findViewById<Switch>(R.id.switchEvening)
        // Setting the switch to false first makes the next true a real change, so the status text
        // updates whatever the switch's starting state.
        switch.isChecked = false
        switch.isChecked = true
        assertEquals("ဖွင့်ထားသည်", a.findViewById<TextView>(R.id.tvEveningStatus).text.toString())
        switch.isChecked = false
        assertEquals("ပိတ်ထားသည်", a.findViewById<TextView>(R.id.tvEveningStatus).text.toString())

        a.findViewById<Button>(R.id.btnCloseNumber).performClick()
        assertEquals(CloseNumberActivity::class.java.name, started(a))
        // This button starts TopNumberActivity, a different screen from TopCloseNumberActivity.
        a.findViewById<Button>(R.id.btnTopNumberClose).performClick()
        assertEquals(TopNumberActivity::class.java.name, started(a))
        a.findViewById<Button>(R.id.btnAddMessage).performClick()
        assertEquals("MESSAGE ပို့ရန် - Send Message", toast())
    }

    @Test
    fun copyGuide_showsValidAndInvalidPatternTabs() {
        val a = Robolectric.buildActivity(CopyGuideActivity::class.java).setup().get()
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        val pager = a.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(2, tabs.tabCount)
        fun shownList(): RecyclerView {
            ShadowLooper.idleMainLooper()
            // ViewPager2's fragment adapter tags each page "f" plus its item id, which is the
            // position by default. Idling first lets the page fragment attach.
            val page = a.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!
            return page.requireView().findViewById(R.id.recyclerView)
        }
        var rv = shownList()
        // Each tab lists exactly as many rows as the activity's matching parse function returns.
        assertEquals(a.parseValidPatterns().size, rv.adapter!!.itemCount)
        assertTrue(rowOf(rv, 0).findViewById<TextView>(R.id.tvPattern).text.contains("12=1000"))

        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        rv = shownList()
        assertEquals(a.parseInvalidPatterns().size, rv.adapter!!.itemCount)
    }

    @Test
    fun addSalesTime_refusesAMissingNameCommissionOrMultiplier() {
        // Each missing field keeps the screen open with its own toast, and nothing is saved.
        assertFalse(addSalesTime("", "10", "80").isFinishing)
        assertEquals("အချိန် ထည့်ပါ", toast())
        addSalesTime("ညနေ", "", "80")
        assertEquals("ကော်မရှင်ခ ထည့်ပါ", toast())
        addSalesTime("ညနေ", "10", "")
        assertEquals("အဆ ထည့်ပါ", toast())
        assertTrue(SalesTimeStore.getSalesTimes(ctx).isEmpty())
    }

    @Test
    fun closeNumber_refusesWhatIsNotANewTwoDigitNumber() {
        CloseNumberStore.addNumber(ctx, "42")
        val a = Robolectric.buildActivity(CloseNumberActivity::class.java).setup().get()
        val fab = a.findViewById<View>(R.id.fabAdd)
        // A single digit, a non-digit and an empty entry all get the same refusal. An existing
        // number gets a different toast, and the store is unchanged.
        listOf("5", "4a", "").forEach {
            fab.performClick()
            enterInDialog(it)
            assertEquals("၂လုံးဂဏန်းသာ ထည့်ပေးပါ", toast())
        }
        fab.performClick()
        enterInDialog("42")
        assertEquals("ဂဏန်း 42 ရှိပြီးသားပါ", toast())
        assertEquals(mapOf("42" to 0), CloseNumberStore.getAll(ctx))
    }

    @Test
    fun closedAndTopClosedStores_onePerDateAndSalesTime_resolvedThroughTheirDialogs() {
        CloseNumberStore.addNumber(ctx, "42")
        TopCloseNumberStore.addNumber(ctx, "7")
        // Entries stored under t1 and the first date do not show under t2 or another date.
        // Switching back makes them visible again.
        SellerPrefs.setCurrentSalesTimeId(ctx, "t2")
        assertTrue(CloseNumberStore.getAll(ctx).isEmpty() && TopCloseNumberStore.getAll(ctx).isEmpty())
        SellerPrefs.setCurrentSalesTimeId(ctx, "t1")
        SellerPrefs.setSelectedDate(ctx, "2025-03-02")
        assertTrue(CloseNumberStore.getAll(ctx).isEmpty() && TopCloseNumberStore.getAll(ctx).isEmpty())
        SellerPrefs.setSelectedDate(ctx, date)
        assertEquals(mapOf("42" to 0), CloseNumberStore.getAll(ctx))

        val host = Robolectric.buildActivity(CloseNumberActivity::class.java).setup().get()
        // Top-closed: entries whose first digit is closed are asked about; declining drops them.
        var top: List<TopCloseNumberStore.Entry>? = null
        // resolveEntries waits for the dialog, so the callback has not run yet. "71" starts with
        // the closed digit 7. Declining drops it and keeps "17".
        TopCloseNumberStore.resolveEntries(host, listOf(TopCloseNumberStore.Entry("71", 100), TopCloseNumberStore.Entry("17", 50))) { top = it }
        assertNull(top)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(TopCloseNumberStore.Entry("17", 50)), top)

        // Closed: accepting keeps the closed number, with the amount typed in the dialog, after the rest.
        var closed: List<CloseNumberStore.Entry>? = null
        CloseNumberStore.resolveEntries(host, listOf(CloseNumberStore.Entry("42", 100), CloseNumberStore.Entry("13", 50))) { closed = it }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        d.findViewById<EditText>(R.id.etBlockedAmount).setText("20")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The accepted closed number moves after the others with the typed amount, 20 instead of
        // 100.
        assertEquals(listOf(CloseNumberStore.Entry("13", 50), CloseNumberStore.Entry("42", 20)), closed)
    }

    // btnSettings opens SellerSettingsActivity. The dashboard is bound only past the licence
    // check, which stays in force: the screen is started under it and its own binding code is run.
    @Test
    fun mainSettingsButton_opensSellerSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // create() alone already sends the screen to licence activation.
        assertEquals(LicenseActivationActivity::class.java.name, started(main))
        main.setContentView(R.layout.activity_main)
        listOf("initializeViews", "setupClickListeners").forEach {
            // Both are private methods without parameters. isAccessible lets invoke call them on
            // the created activity.
            MainActivity::class.java.getDeclaredMethod(it).apply { isAccessible = true }.invoke(main)
        }
        main.findViewById<Button>(R.id.btnSettings).performClick()
        // The button shows this toast and then starts the seller settings screen.
        assertEquals("အကြွေးစာရင်း - Settings & Configuration", toast())
        assertEquals(SellerSettingsActivity::class.java.name, started(main))
    }
}
