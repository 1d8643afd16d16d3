/*
 * Robolectric tests for the agent screens: the agent list and its title date and sales-time
 * picker, adding and editing an agent, the per-agent number summary, and the debt list.
 * ShopFixtures resets the shared stores and selects DATE with sales time "m" before each test.
 * Each test then seeds submissions or debts, opens an activity, and checks its views, started
 * intents, toasts and clipboard.
 */
package com.valbetia.admin

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionDataStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.DebtStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import com.valbetia.admin.ShopFixtures.DATE
import com.valbetia.admin.ShopFixtures.clip
import com.valbetia.admin.ShopFixtures.popupPick
import com.valbetia.admin.ShopFixtures.resetStores
import com.valbetia.admin.ShopFixtures.row
import com.valbetia.admin.ShopFixtures.text

/** Seeding and view helpers shared by AgentsTest, PasteVoucherTest and BrokersTest. */
object ShopFixtures {
/**
 * All seeded current-day data uses this date; the agent list's title shows it as "01.05.2024".
 */
const val DATE = "2024-05-01"

/** Clears the stores (they keep their lists for the whole run) and selects DATE and the morning sales time "m". */
fun resetStores(ctx: Context) {
    AppState.setAppContext(ctx)
    CommissionStore.clearAll(ctx)
    DebtStore.clearAll(ctx)
    SalesTimeStore.clearAll(ctx)
    // The static list is cleared as well, since it is not one of the stores cleared above and
    // would carry agents from one test to the next.
    CommissionActivity.staticCommissionList.clear()
    // Two sales times, "m" then "e"; tests that pick from the sales-time dialog rely on this
    // order.
    SalesTimeStore.saveSalesTimes(ctx, listOf(SalesTime("m", "မနက်", 10.0, 80), SalesTime("e", "ညနေ", 10.0, 80)))
    SellerPrefs.setSelectedDate(ctx, DATE)
    SellerPrefs.setCurrentSalesTimeId(ctx, "m")
}

/** Lays the list out and returns the row at [pos]. */
fun row(rv: RecyclerView, pos: Int): View {
    // Exact 400 by 2000 pixel specs make the RecyclerView bind its rows; without a layout,
    // findViewHolderForAdapterPosition returns null and the !! fails the test.
    rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 400, 2000)
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Long-presses [v] and picks the popup item titled [title]. */
fun popupPick(v: View, title: String) {
    v.performLongClick()
    val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    // The long-press opens the row's PopupMenu, whose listener is then called directly with the
    // matching item; first throws if no item has that title.
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    // Runs work posted to the main looper, so the list and stores reflect the pick before the
    // caller asserts.
    ShadowLooper.idleMainLooper()
}

fun clip(ctx: Context): String =
    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
}

/**
 * mdpi makes 1 dp one pixel, so the 400 dp screen width matches the 400 px rows measured in row().
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class AgentsTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun seed() = resetStores(ctx)

    /**
     * Returns the next intent the activity started; each call consumes it, so every click is
     * checked right after it happens.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    @Test
    fun agentsForSelectedDateAndTimeHighestFirstAndEachRowOpensItsScreens() {
        // Aung's rate is 10%; only submissions for DATE and "m" count, so Aung's 9000 on the
        // previous day and 9000 in the evening are left out.
        CommissionDataStore.save(listOf(Commission("a", "Aung", "", "10", ""), Commission("b", "Bo", "", "5", "")))
        CommissionStore.addSubmission("a", listOf("12" to 600, "34" to 400), 1000, DATE, "m")
        CommissionStore.addSubmission("a", listOf("78" to 9000), 9000, "2024-04-30", "m")
        CommissionStore.addSubmission("a", listOf("78" to 9000), 9000, DATE, "e")
        CommissionStore.addSubmission("b", listOf("56" to 3000), 3000, DATE, "m")
        val act = Robolectric.buildActivity(CommissionActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvCommissions)

        assertEquals("01.05.2024 ( မနက် )", act.findViewById<TextView>(R.id.tvDateTitle).text.toString())
        // Bo's 3000 ranks above Aung's 1000, so Bo is row 0.
        assertEquals("အမည်: Bo", row(rv, 0).text(R.id.tvCommissionName))
        val a = row(rv, 1)
        // Aung's total is 1,000, the 10% commission is 100 and the net is 900, with two distinct
        // numbers from one voucher.
        assertEquals(listOf("အမည်: Aung", "ကော်မရှင်ခ : 10%", "1,000", "100", "900", "ဂဏန်း = 2", "ဘောင်ချာ = 1"),
            listOf(R.id.tvCommissionName, R.id.tvCommissionInfo, R.id.tvTotalValue, R.id.tvCommissionValue, R.id.tvNetValue, R.id.tvLedger, R.id.tvVoucher).map { a.text(it) })

        // The name and the voucher count both lead to the voucher list, and every started intent
        // must carry commissionId "a".
        val opens = mapOf(R.id.tvCommissionName to VoucherListActivity::class.java, R.id.tvVoucher to VoucherListActivity::class.java,
            R.id.tvLedger to NumberListActivity::class.java, R.id.tvDebt to DebtListActivity::class.java,
            R.id.ivAddItem to KeypadActivity::class.java, R.id.ivPaste to PasteActivity::class.java)
        opens.forEach { (id, cls) ->
            a.findViewById<View>(id).performClick()
            val i = next(act)
            assertEquals(cls.name, i.component!!.className)
            assertEquals("a", i.getStringExtra("commissionId"))
        }
        // The debt screen also gets the agent's name, which it uses for its title.
        a.findViewById<View>(R.id.tvDebt).performClick()
        assertEquals("Aung", next(act).getStringExtra("commissionName"))
        act.findViewById<View>(R.id.fabAdd).performClick()
        assertEquals(AddCommissionActivity::class.java.name, next(act).component!!.className)

        popupPick(a, "Edit")
        assertEquals("a", next(act).getStringExtra("editCommissionId"))
        // Row 1 is fetched again after the edit. Deleting Aung removes the row, the stored agent
        // and all of Aung's submissions.
        popupPick(row(rv, 1), "Delete")
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(listOf("b"), CommissionDataStore.load().map { it.commissionId })
        assertTrue(CommissionStore.getSubmissions("a").isEmpty())
    }

    @Test
    fun addAgentNeedsNameKeepsRateAsTypedThenEdit() {
        val add = Robolectric.buildActivity(AddCommissionActivity::class.java).setup().get()
        // Saving with an empty name shows a toast and keeps the screen open.
        add.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals("အမည် ဖြည့်ပေးပါ", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        add.findViewById<EditText>(R.id.etName).setText(" Ko Ko ")
        // The name is trimmed to "Ko Ko", while the rate is stored as the string typed, "7.5".
        add.findViewById<EditText>(R.id.etCommission).setText("7.5")
        add.findViewById<Button>(R.id.btnSave).performClick()
        assertTrue(add.isFinishing)
        val saved = CommissionDataStore.load().single()
        assertEquals("Ko Ko" to "7.5", saved.name to saved.commissionRate)

        // Opening with editCommissionId loads the agent; saving replaces its rate under the same
        // id rather than adding a second agent.
        val edit = Robolectric.buildActivity(AddCommissionActivity::class.java,
            Intent(ctx, AddCommissionActivity::class.java).putExtra("editCommissionId", saved.commissionId)).setup().get()
        assertEquals("Ko Ko", edit.findViewById<EditText>(R.id.etName).text.toString())
        edit.findViewById<EditText>(R.id.etCommission).setText("8")
        edit.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals("ကော်မရှင် ပြင်ဆင်ပြီး", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(saved.commissionId to "8"), CommissionDataStore.load().map { it.commissionId to it.commissionRate })
    }

    @Test
    fun numbersSummedOverTheAgentsVouchersWithCommissionAndCopy() {
        // The 15% rate is seeded only into staticCommissionList, which is where this test expects
        // NumberListActivity to read it.
        CommissionActivity.staticCommissionList.add(Commission("a", "Aung", "", "15", ""))
        CommissionStore.addSubmission("a", listOf("12" to 500, "34" to 250), 750, DATE, "m")
        CommissionStore.addSubmission("a", listOf("12" to 500), 500, DATE, "m")
        CommissionStore.addSubmission("a", listOf("99" to 5000), 5000, DATE, "e")
        val act = Robolectric.buildActivity(NumberListActivity::class.java,
            Intent(ctx, NumberListActivity::class.java).putExtra("commissionId", "a")).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvNumbers)

        // Number 12 appears in two morning vouchers and sums to 1000; 99 is an evening number and
        // is left out, which leaves two rows.
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("12" to "1000", row(rv, 0).let { it.text(R.id.tvNum) to it.text(R.id.tvAmount) })
        // The total is 750 + 500 = 1250; 15% of it is 187.5, shown as 187, and the net is 1250 -
        // 187 = 1063.
        assertEquals(listOf("1250", "187", "1063"), listOf(R.id.tvTotal, R.id.tvCommission, R.id.tvNet).map { act.findViewById<TextView>(it).text.toString() })
        act.findViewById<View>(R.id.btnCopy).performClick()
        // The copy is tab-separated number and amount lines, then a blank line, then the total,
        // commission and net.
        assertEquals("12\t1000\n34\t250\n\nစုစုပေါင်း\t1250\nကော်မရှင်ခ\t187\nကျန်ငွေ\t1063", clip(ctx))
    }

    @Test
    fun debtsWithPayableAndReceivableTotalsAndClearOne() {
        DebtStore.addDebt("a", DATE, "m", "payable", 500)
        DebtStore.addDebt("a", DATE, "e", "receivable", 1200)
        // Agent b's 9999 must not appear in Aung's list or totals.
        DebtStore.addDebt("b", DATE, "m", "payable", 9999)
        val open = Intent(ctx, DebtListActivity::class.java).putExtra("commissionId", "a").putExtra("commissionName", "Aung")
        val act = Robolectric.buildActivity(DebtListActivity::class.java, open).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvDebts)

        assertEquals("Aung ၏ အကြွေးစာရင်း", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Row 1 is the evening receivable, showing index 2, the sales time name, the type label
        // and the amount with a thousands separator.
        assertEquals(listOf("2", DATE, "ညနေ", "ရရန်", "1,200"), row(rv, 1).let { r -> listOf(R.id.tvIndex, R.id.tvDate, R.id.tvTimeOfDay, R.id.tvType, R.id.tvAmount).map { r.text(it) } })
        assertEquals("စုစုပေါင်း ပေးရန် 500", act.findViewById<TextView>(R.id.tvTotalPayable).text.toString())
        assertEquals("စုစုပေါင်း ရရန် 1,200", act.findViewById<TextView>(R.id.tvTotalReceivable).text.toString())

        // Clearing the payable row leaves only the receivable, drops the payable total to 0 and
        // removes the row.
        popupPick(row(rv, 0), "ရှင်းပြီး")
        assertEquals(listOf("receivable"), DebtStore.getDebts("a").map { it.type })
        assertEquals("စုစုပေါင်း ပေးရန် 0", act.findViewById<TextView>(R.id.tvTotalPayable).text.toString())
        assertEquals(1, rv.adapter!!.itemCount)

        // A new process restored straight into this list reads the store before the app context is
        // set: the saved debts still load once it is, and a new debt adds to them.
        DebtStore::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
        (DebtStore::class.java.getDeclaredField("debts").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With no app context set, the activity opens against a store whose loaded flag and map
        // were reset by reflection.
        AppState.appContext = null
        Robolectric.buildActivity(DebtListActivity::class.java, open).setup()
        AppState.setAppContext(ctx)
        DebtStore.addDebt("a", DATE, "m", "payable", 300)
        // 300 payable and the earlier 1,200 receivable: the restored debt was loaded once the
        // context was set, not dropped.
        assertEquals(300 to 1200, DebtStore.getTotals("a"))
    }

    @Test
    fun titleTapPicksDateThenSalesTimeAndTheListFollows() {
        // A 0% rate and one evening submission on 2024-06-03; the initial DATE and "m" do not
        // include it, so the total shows "0".
        CommissionDataStore.save(listOf(Commission("a", "Aung", "", "0", "")))
        CommissionStore.addSubmission("a", listOf("12" to 700), 700, "2024-06-03", "e")
        val act = Robolectric.buildActivity(CommissionActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvCommissions)
        assertEquals("0", row(rv, 0).text(R.id.tvTotalValue))

        act.findViewById<TextView>(R.id.tvDateTitle).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 5 is June and the picked date is 2024-06-03.
        picker.updateDate(2024, 5, 3)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("2024-06-03", SellerPrefs.getSelectedDate(ctx))

        // Confirming a date opens the sales-time list at once, in stored order.
        val times = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("မနက်", "ညနေ"), (0 until times.listView.adapter.count).map { times.listView.adapter.getItem(it).toString() })
        // Item 1 is "e"; choosing it saves the sales time, retitles the screen and reloads the
        // list so it shows the 700.
        times.listView.performItemClick(null, 1, 1)
        ShadowLooper.idleMainLooper()
        assertEquals("e", SellerPrefs.getCurrentSalesTimeId(ctx))
        assertEquals("03.06.2024 ( ညနေ )", act.findViewById<TextView>(R.id.tvDateTitle).text.toString())
        assertEquals("700", row(rv, 0).text(R.id.tvTotalValue))
    }
}
