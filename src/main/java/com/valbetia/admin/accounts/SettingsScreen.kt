/*
 * Renders an admin screen that reports, for each commission, sales totals, commission deductions,
 * winning payouts and the resulting profit or loss over a chosen date range and sales time.
 * SettingsScreen keeps the range and time filter as state, passes them to a list of
 * CommissionDetailCard items sorted by range total, and opens Material date pickers or
 * SalesTimePickerDialog to change them. Each card filters submissions from CommissionStore by the
 * same rules, looks up winning numbers in WinningNumberStore for each date and sales time, and
 * derives the payout from the stake on the winning number times that sales time's multiplier.
 * Dates are passed around as ISO yyyy-MM-dd strings and read with LocalDate.parse, and the string
 * "all" stands for every sales time. A long press on a card copies a text summary built by
 * buildDetailString to the clipboard.
 */
package com.valbetia.admin.accounts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.SalesTime
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.WinningNumberStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.abs

/**
 * Both dates start at appState.currentDateString and the time filter starts at
 * appState.currentTime. These choices live only in this composition's remembered state, so they
 * are discarded when the screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    appState: AppState,
    onBack: () -> Unit
) {
    // Turns an ISO yyyy-MM-dd string into dd-MM-yyyy for the buttons. LocalDate.parse throws on
    // any other shape, so every date state must hold ISO text.
    fun fmt(d: String): String {
        val ld = LocalDate.parse(d)
        return "%02d-%02d-%04d".format(ld.dayOfMonth, ld.monthValue, ld.year)
    }

    val ctx = LocalContext.current
    // Read once while the screen stays in composition and not reloaded, so changes made in
    // SalesTimeStore elsewhere appear here only after the screen is recreated.
    val salesTimes = remember { SalesTimeStore.getSalesTimes(ctx) }

    var startDateState by remember { mutableStateOf(appState.currentDateString) }
    var endDateState by remember { mutableStateOf(appState.currentDateString) }
    var showStartDatePicker by remember { mutableStateOf(false) }
    var showEndDatePicker by remember { mutableStateOf(false) }
    // Holds either a sales time id or the literal "all". Every filter below treats "all" as
    // matching any timeOfDay.
    var timeFilter by remember { mutableStateOf(appState.currentTime) }
    var showSalesTimePicker by remember { mutableStateOf(false) }

    // An id that matches no sales time still filters by that id, but it is labelled ALL because
    // the lookup falls back to the same text as the real "all" choice.
    val selectedSalesTimeName = if (timeFilter == "all") "ALL" 
        else salesTimes.find { it.id == timeFilter }?.name ?: "ALL"

    // When the start and end dates are equal, the cards switch to single-day mode, which shows the
    // winning number and stake detail.
    val isSingleDaySelected = startDateState == endDateState

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // Top controls
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Start Date Button
            OutlinedButton(
                onClick = { showStartDatePicker = true },
                modifier = Modifier.height(36.dp).width(90.dp),
                contentPadding = PaddingValues(4.dp)
            ) { Text(fmt(startDateState), fontSize = 10.sp) }

            // End Date Button
            OutlinedButton(
                onClick = { showEndDatePicker = true },
                modifier = Modifier.height(36.dp).width(90.dp),
                contentPadding = PaddingValues(4.dp)
            ) { Text(fmt(endDateState), fontSize = 10.sp) }

            // Sales Time Button
            OutlinedButton(
                onClick = { showSalesTimePicker = true },
                modifier = Modifier.height(36.dp).weight(1f),
                contentPadding = PaddingValues(4.dp)
            ) {
                Text(text = selectedSalesTimeName, fontSize = 11.sp)
                Text(" ▼", fontSize = 8.sp)
            }

            Spacer(Modifier.width(4.dp))

            // Back Button
            TextButton(
                onClick = onBack,
                contentPadding = PaddingValues(4.dp)
            ) {
                Text("Back")
            }
        }

        Spacer(Modifier.height(12.dp))

        // Commission List
        // Commissions ordered by their total in the selected range and time, highest first
        val sortedCommissionsForList = remember(
            appState.refreshKey,
            startDateState,
            endDateState,
            timeFilter
        ) {
            // Both range bounds are inclusive. sortedByDescending is stable, so commissions with
            // equal totals keep their order from staticCommissionList. If start is after end, no
            // submission passes and every total is 0.
            CommissionActivity.staticCommissionList.map { comm ->
                val totalSale = CommissionStore.getSubmissions(comm.commissionId)
                    .filter {
                        // Submission dates must also be ISO text, since LocalDate.parse throws
                        // otherwise. The range bounds are parsed again for every submission.
                        val d = LocalDate.parse(it.date)
                        (timeFilter == "all" || it.timeOfDay == timeFilter) && 
                        !d.isBefore(LocalDate.parse(startDateState)) && 
                        !d.isAfter(LocalDate.parse(endDateState))
                    }
                    .sumOf { it.total }
                comm to totalSale
            }.sortedByDescending { it.second }.map { it.first }
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cards receive the filter state as plain values and compute their own figures from
            // the stores, rather than reusing the totals computed here for sorting.
            items(sortedCommissionsForList) { comm ->
                CommissionDetailCard(
                    commissionId = comm.commissionId,
                    commissionName = comm.name,
                    commissionRateStr = comm.commissionRate,
                    appState = appState,
                    startDate = startDateState,
                    endDate = endDateState,
                    showWinningForSingleDay = isSingleDaySelected,
                    timeFilter = timeFilter
                )
            }
        }
    }

    // Date Pickers
    if (showStartDatePicker) {
        // The picker works in UTC epoch millis. The ISO date is therefore turned into UTC midnight
        // here and converted back at UTC on confirm; using the device zone on either side could
        // shift the chosen day by one.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = LocalDate.parse(startDateState).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        // OK writes a new date only when the picker has a selection; with none, the old date stays
        // and the dialog just closes. Nothing keeps the start date at or before the end date.
        DatePickerDialog(
            onDismissRequest = { showStartDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        startDateState = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    }
                    showStartDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showStartDatePicker = false }) { Text("Cancel") }
            }
        ) {
            DatePicker(state = state)
        }
    }

    if (showEndDatePicker) {
        // Mirrors the start picker for the end date, with the same UTC round trip and the same
        // handling of an empty selection.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = LocalDate.parse(endDateState).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        DatePickerDialog(
            onDismissRequest = { showEndDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        endDateState = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    }
                    showEndDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showEndDatePicker = false }) { Text("Cancel") }
            }
        ) {
            DatePicker(state = state)
        }
    }

    // Sales Time Picker Dialog
    if (showSalesTimePicker) {
        // onSelect stores the chosen id or "all" in timeFilter, and the dialog then closes itself
        // through onDismiss.
        val currentFilter = timeFilter
        SalesTimePickerDialog(
            salesTimes = salesTimes,
            currentTimeFilter = currentFilter,
            onDismiss = { showSalesTimePicker = false },
            onSelect = { timeFilter = it }
        )
    }
}

/**
 * Shows one commission's figures for the range and filter. Worked example: a total of 10000 with
 * rate "15" gives a commission of 1500 and 8500 after it; a winning stake of 200 at multiplier 80
 * gives a payout of 16000, so the card shows the loss label with 7500.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommissionDetailCard(
    commissionId: String,
    commissionName: String,
    commissionRateStr: String,
    appState: AppState,
    startDate: String,
    endDate: String,
    showWinningForSingleDay: Boolean,
    timeFilter: String
) {
    val ctx = LocalContext.current
    // Parsed again only when the date string changes, so the submission filter can compare
    // LocalDate values.
    val start = remember(startDate) { LocalDate.parse(startDate) }
    val end = remember(endDate) { LocalDate.parse(endDate) }
    // Submissions within the date range and time filter
    val submissions = remember(commissionId, startDate, endDate, appState.currentTime, appState.refreshKey, timeFilter) {
        // Uses the same filter as the list sort in SettingsScreen. The remember keys include
        // appState.currentTime and refreshKey, so a change in either reruns the store read.
        CommissionStore.getSubmissions(commissionId).filter { s ->
            (timeFilter == "all" || s.timeOfDay == timeFilter) && LocalDate.parse(s.date).let { d -> !d.isBefore(start) && !d.isAfter(end) }
        }
    }
    val totalAmount = submissions.sumOf { it.total }
    // A rate string that is not a whole number, such as "12.5" or an empty string, counts as 0%,
    // so no commission is taken.
    val rate = commissionRateStr.toIntOrNull() ?: 0
    // Integer math truncates: 999 at 15% gives 14985 / 100 = 149, which leaves 850 after
    // commission.
    val commissionAmount = (totalAmount * rate) / 100
    val afterCommission = totalAmount - commissionAmount

    // Winning Number
    val winningNumber = remember(startDate, timeFilter, showWinningForSingleDay, appState.refreshKey) {
        // A winning number is fetched, for the start date, only in single-day mode with a specific
        // sales time. In every other case this is empty and hasWinningNumber is false.
        if (showWinningForSingleDay && timeFilter != "all") {
            WinningNumberStore.getWinningNumber(ctx, startDate, timeFilter)
        } else ""
    }
    
    // Compensation Rate
    val salesTimes = SalesTimeStore.getSalesTimes(ctx)
    val selectedSalesTime = salesTimes.find { it.id == timeFilter }
    // Falls back to 80 when the filter is "all" or the id is unknown. This value is passed only to
    // the clipboard text; payouts use each sales time's own multiplier.
    val compRate = selectedSalesTime?.multiplier ?: 80

    // Local holder that lets the remember block return both sums at once.
    data class PayoutResult(val totalPayout: Int, val totalWinningStake: Int)

    // Payout summed over every date and sales time in range that has a winning number
    val payoutResult = remember(submissions, appState.refreshKey, startDate, endDate, timeFilter, salesTimes) {
        /**
         * Only dates that have filtered submissions are checked, so days without sales need no
         * winning number lookups.
         */
        val datesInRange = submissions.map { it.date }.distinct()
        /**
         * With "all", every known sales time id is tried. A submission whose timeOfDay is not
         * among those ids is never matched to a winning number.
         */
        val timesToCheck = if (timeFilter == "all") salesTimes.map { it.id } else listOf(timeFilter)
        var totalPayout = 0
        var totalWinningStake = 0
        datesInRange.forEach { dateStr ->
            timesToCheck.forEach { salesTimeId ->
                val dateWinningNumber = WinningNumberStore.getWinningNumber(ctx, dateStr, salesTimeId)
                // A blank result means there is no winning number for that date and time, so the
                // pair adds nothing to stake or payout.
                if (dateWinningNumber.isNotBlank()) {
                    // The stake is the sum of the second value of every item whose first value
                    // exactly equals the winning number, across all submissions for that date and
                    // time. Example: items ("12", 100) and ("12", 50) with winning number "12"
                    // give 150.
                    val winStake = submissions
                        .filter { it.date == dateStr && it.timeOfDay == salesTimeId }
                        .sumOf { s ->
                            s.items.filter { it.first == dateWinningNumber }.sumOf { it.second }
                        }
                    totalWinningStake += winStake
                    // Each date and time pair is paid at its own sales time multiplier, defaulting
                    // to 80, so a stake of 150 at 80 adds 12000.
                    val comp = salesTimes.find { it.id == salesTimeId }?.multiplier ?: 80
                    totalPayout += winStake * comp
                }
            }
        }
        PayoutResult(totalPayout, totalWinningStake)
    }

    // True only in single-day mode with a specific sales time and a stored number, because
    // winningNumber is empty in all other cases.
    val hasWinningNumber = winningNumber.isNotBlank()
    val winningStake = payoutResult.totalWinningStake
    val payoutAmount = payoutResult.totalPayout
    // Becomes negative when the payout exceeds what remains after commission.
    val profit = afterCommission - payoutAmount

    // A long press copies a text summary to the clipboard. In single-day mode the date in that
    // text is the chosen day; for a range it is appState.currentDateString.
    Card(
        modifier = Modifier.fillMaxWidth().combinedClickable(
            onClick = {
            },
            onLongClick = {
                val currentDate = if (showWinningForSingleDay) startDate else appState.currentDateString
                val allSalesTimes = SalesTimeStore.getSalesTimes(ctx)
                val salesTimeName = if (timeFilter == "all") "ALL" else allSalesTimes.find { it.id == timeFilter }?.name ?: "ALL"
                
                val detailText = buildDetailString(
                    name = commissionName,
                    totalAmount = totalAmount,
                    commissionAmount = commissionAmount,
                    afterCommission = afterCommission,
                    winningNumber = winningNumber,
                    payoutAmount = payoutAmount,
                    profit = profit,
                    hasWinningNumber = hasWinningNumber,
                    date = currentDate,
                    time = salesTimeName,
                    compensationRate = compRate,
                    hasLists = true,
                    winningStake = winningStake
                )
                val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("customer-detail", detailText))
                Toast.makeText(ctx, "ကော်ပီ ယူပြီးပါပီ။", Toast.LENGTH_SHORT).show()
            }
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            fun fmtLocal(d: String): String {
                val date = LocalDate.parse(d)
                return "%02d-%02d-%04d".format(date.dayOfMonth, date.monthValue, date.year)
            }
            val selectedSalesTimeName = if (timeFilter == "all") "ALL" 
                else SalesTimeStore.getSalesTimes(ctx).find { it.id == timeFilter }?.name ?: "ALL"
            // In single-day mode the header shows the chosen day as it stands. Otherwise it shows
            // the selected range in dd-MM-yyyy form.
            val headerDateText = if (showWinningForSingleDay) startDate else "${fmtLocal(startDate)} - ${fmtLocal(endDate)}"
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("$headerDateText ( $selectedSalesTimeName )", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
                // The header shows the winning number under the same conditions in which it was
                // fetched.
                if (hasWinningNumber && showWinningForSingleDay && timeFilter != "all") {
                    Text("ထွက်ဂဏန်း    $winningNumber", fontSize = 14.sp, color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("အမည် :", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(commissionName, fontSize = 16.sp, color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
            }
            DetailRow("စုစုပေါင်း ထိုးကြေး", "${totalAmount}ကျပ်")
            DetailRow("ကော်မရှင်ခ", "${commissionAmount} ကျပ် ( ${rate}% )")
            DetailRow("ကော်နူတ်ပီး", "${afterCommission} ကျပ်")
            // With one day and one sales time, this row shows the payout with the winning stake,
            // or a no-win label. Otherwise it shows the payout summed over every date and time in
            // the range.
            if (showWinningForSingleDay && timeFilter != "all") {
                if (hasWinningNumber) {
                    DetailRow("ပေါက်ဂဏန်း", "$payoutAmount ( $winningStake ဘိုး )")
                } else {
                    DetailRow("ပေါက်ဂဏန်း", "မပါ")
                }
            } else {
                DetailRow("ပေါက်ဂဏန်း", "${payoutAmount} ကျပ်")
            }
            Spacer(Modifier.height(8.dp))
            Text("========================", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // Profit Calculation
            val profitValue = if (payoutAmount > 0) afterCommission - payoutAmount else afterCommission
            // Zero counts as profit; a negative value selects the loss label and the red colour.
            val (label, profitColor) = if (profitValue >= 0) "အမြတ်" to Color(0xFF2E7D32) else "အရှုံး" to Color(0xFFD32F2F)
            LaunchedEffect(commissionId, startDate, appState.currentTime, profitValue, hasWinningNumber, showWinningForSingleDay, winningNumber) {
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = profitColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The sign is carried by the label and colour, so the amount is shown as an
                // absolute value.
                Text("${Math.abs(profitValue)} ကျပ်", color = profitColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Places a label on the left and a value on the right of a full-width row; the card uses it for
 * each figure.
 */
@Composable
fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Lists each sales time by name and then an ALL entry, with the entry matching currentTimeFilter
 * shown bold in the primary colour. Choosing an entry calls onSelect with its id, or "all", and
 * then onDismiss; Cancel only dismisses.
 */
@Composable
fun SalesTimePickerDialog(
    salesTimes: List<SalesTime>,
    currentTimeFilter: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("အရောင်းချိန် ရွေးပါ") },
        text = {
            Column {
                salesTimes.forEach { st ->
                    TextButton(
                        onClick = {
                            onSelect(st.id)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        val isSelected = st.id == currentTimeFilter
                        Text(
                            text = st.name,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
                TextButton(
                    onClick = {
                        onSelect("all")
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    val isSelected = currentTimeFilter == "all"
                    Text(
                        text = "ALL", 
                        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}

/**
 * Builds the clipboard text. The winning number line appears only when hasWinningNumber is true,
 * and the payout line shows the amount and stake only when payoutAmount is above 0 and hasLists is
 * true.
 */
fun buildDetailString(
    name: String,
    totalAmount: Int,
    commissionAmount: Int,
    afterCommission: Int,
    winningNumber: String,
    payoutAmount: Int,
    profit: Int,
    hasWinningNumber: Boolean,
    date: String,
    time: String,
    compensationRate: Int,
    hasLists: Boolean,
    winningStake: Int
): String {
    // Formats with the default locale's grouping separator, for example 8500 as 8,500 in many
    // locales.
    fun Int.fmt() = String.format("%,d", this)
    // Computed as payout minus afterCommission when there is a payout, otherwise as the negative
    // of afterCommission; it is 0 when hasLists is false. Example: afterCommission 8500 with no
    // payout gives -8500, so the loss label is written with 8,500.
    val finalProfit = if (hasLists) {
        if (payoutAmount > 0) payoutAmount - afterCommission else -afterCommission
    } else 0
    val sb = StringBuilder()
    sb.appendLine("📅 $date ( $time )")
    if (hasWinningNumber) {
        sb.appendLine()
        sb.appendLine("🎉 ထွက်ဂဏန်း – $winningNumber")
    }
    sb.appendLine()
    sb.appendLine("👤 အမည် – $name")
    sb.appendLine()
    sb.appendLine("💰 စုစုပေါင်း ထိုးကြေး – ${totalAmount.fmt()} Ks")
    sb.appendLine()
    sb.appendLine("💸 ကော်မရှင်ခ – ${commissionAmount.fmt()} Ks")
    sb.appendLine("🧾 ကော်နတ်ပြီး – ${afterCommission.fmt()} Ks")
    // The leading newline in either branch puts a blank line before the payout line.
    if (payoutAmount > 0 && hasLists) {
        sb.appendLine("\n🎯 ပေါက်ဂဏန်း – ${payoutAmount.fmt()} Ks ( $winningStake ဘိုး )")
    } else {
        sb.appendLine("\n🎯 ပေါက်ဂဏန်း – မပါ")
    }
    sb.appendLine()
    sb.appendLine("=====================")
    // Uses append rather than appendLine, so the text ends without a trailing newline. As on the
    // card, the label carries the sign and the amount is absolute.
    sb.append("${if (finalProfit >= 0) "📈 အမြတ်" else "📉 အရှုံး"} – ${abs(finalProfit).fmt()} Ks")
    return sb.toString()
}
