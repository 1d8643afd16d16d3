/*
 * Shows an admin report that lets the user pick a start date, an end date and a sales time, then
 * shows a profit-and-loss summary for that range. CalculatorScreen holds the chosen dates as
 * yyyy-MM-dd strings and the chosen time id in remembered state, and passes them to
 * ProfitLossCard. ProfitLossCard runs calculateSummary and calculateBreakSummary and lays out
 * their results with SummaryRow. Both calculations walk every day from start to end inclusive and
 * every selected time slot, reading sales entries, winning numbers and rates from the stores. The
 * break result's signed amount is added to the main result, with its sign restored, to give a
 * final total.
 */
package com.valbetia.admin.reports

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.SalesTime
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Owns the filter state. Any change to startDate, endDate or timeFilter recomposes ProfitLossCard,
 * whose remembered results are keyed on those values, so the figures follow the filters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalculatorScreen(appState: AppState, onBack: () -> Unit) {
    val context = LocalContext.current

    // today is read on every composition, but the remember blocks below use it only for their
    // first value, so the defaults stay fixed while the screen is shown.
    val today = LocalDate.now()
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    // Dates are kept as ISO strings, and every consumer parses them back with LocalDate.parse, so
    // any value written here must stay in yyyy-MM-dd form. If the end is set before the start, the
    // day loops in the calculations yield no days and every total is zero.
    var startDate by remember { mutableStateOf(today.format(formatter)) }
    var endDate by remember { mutableStateOf(today.format(formatter)) }
    var showStartDatePicker by remember { mutableStateOf(false) }
    var showEndDatePicker by remember { mutableStateOf(false) }

    // remember with no key reads the store once per entry into composition, so sales times changed
    // in the store while this screen is open are not seen here.
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    // Default to the first sales time, or all times when none exist
    val firstTimeId = remember { salesTimes.firstOrNull()?.id ?: "all" }
    // "all" appears only as this fallback. The dropdown lists only real sales times, so once any
    // exist the user cannot choose "all" from this screen.
    var timeFilter by remember { mutableStateOf(firstTimeId) }
    var timeDropdownExpanded by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("တွက်ချက်ခြင်းနှင့် အခြေအနေ") }, navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                }
            })
        }, content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
            ) {

                // Filter Card
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    elevation = CardDefaults.cardElevation(4.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("ရက်နှင့် အချိန် ရွေးချယ်ပါ", style = MaterialTheme.typography.titleMedium)
                        Spacer(modifier = Modifier.height(12.dp))

                        OutlinedButton(
                            onClick = { showStartDatePicker = true }, modifier = Modifier.fillMaxWidth()
                        ) {
                            // The dd-MMM-yyyy pattern takes its month abbreviation from the
                            // default locale, because ofPattern is called without one.
                            Text("စဦးရက် - ${LocalDate.parse(startDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))}")
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        OutlinedButton(
                            onClick = { showEndDatePicker = true }, modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("အဆုံးရက် - ${LocalDate.parse(endDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))}")
                        }
                        Spacer(modifier = Modifier.height(8.dp))

                        // Time Filter
                        Box(modifier = Modifier.fillMaxWidth()) {
                            OutlinedButton(
                                onClick = { timeDropdownExpanded = true }, modifier = Modifier.fillMaxWidth()
                            ) {
                                // Shows the chosen time's name. For "all", or for an id that
                                // matches no sales time, it falls back to the fixed label.
                                Text(
                                    "အချိန် - ${salesTimes.firstOrNull { it.id == timeFilter }?.name ?: "အားလုံး"}"
                                )
                            }
                            DropdownMenu(
                                expanded = timeDropdownExpanded, onDismissRequest = { timeDropdownExpanded = false }) {
                                // Picking an item only changes timeFilter. ProfitLossCard then
                                // recalculates because timeFilter is one of its remember keys.
                                salesTimes.forEach { st ->
                                    DropdownMenuItem(
                                        text = { Text(st.name) }, onClick = {
                                            timeFilter = st.id
                                            timeDropdownExpanded = false
                                        })
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Profit/Loss Card
                ProfitLossCard(
                    appState = appState, startDate = startDate, endDate = endDate, timeFilter = timeFilter
                )
            }
        })

    // Date Pickers
    if (showStartDatePicker) {
        // The dialog stays in composition while the flag is true. The callback stores the date and
        // clears the flag, which removes ShowDatePickerDialog and disposes its dialog. The cancel
        // path passes the initial date back, so the flag is cleared then too.
        ShowDatePickerDialog(context, startDate) {
            startDate = it
            showStartDatePicker = false
        }
    }
    if (showEndDatePicker) {
        ShowDatePickerDialog(context, endDate) {
            endDate = it
            showEndDatePicker = false
        }
    }
}

/**
 * Each result is remembered against the dates, the time and appState.refreshKey. Changing
 * refreshKey therefore forces a fresh read of the stores without any change to the filters.
 */
@Composable
fun ProfitLossCard(
    appState: AppState, startDate: String, endDate: String, timeFilter: String
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
        val timeFilterName = if (timeFilter == "all") "All" else salesTimes.find { it.id == timeFilter }?.name

        Text(
            "အချုပ်",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        // A single-day range shows one date. Otherwise both ends are shown around the fixed range
        // words.
        val displayDateRange = if (startDate == endDate) {
            LocalDate.parse(startDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
        } else {
            "${LocalDate.parse(startDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))} မှ ${
                LocalDate.parse(endDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
            } ထိ"
        }

        Text(
            "$displayDateRange ($timeFilterName)",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        // Cache the summary calculation
        val summaryData = remember(startDate, endDate, timeFilter, appState.refreshKey) {
            // Runs synchronously during composition, on first use and whenever a key changes, and
            // reads every store for every day and slot in the range.
            calculateSummary(context, startDate, endDate, timeFilter)
        }

        // The winning number is shown only for a single day and a single time. This matches the
        // only case in which calculateSummary fills winningNumber; in every other case it is
        // blank.
        if (summaryData.winningNumber.isNotBlank() && startDate == endDate && timeFilter != "all") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("ထွက်ဂဏန်း: ", style = MaterialTheme.typography.bodyLarge)
                Text(
                    summaryData.winningNumber, style = MaterialTheme.typography.bodyLarge.copy(
                        color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold
                    )
                )
            }
        }

        // Summary rows
        SummaryRow("စုစုပေါင်းရောင်းကြေး", summaryData.totalSales.toString())

        // Find the commission rate for the selected time or fallback to default
        val commissionRate = if (timeFilter != "all") {
            // Uses the same rate as calculateSummary: the time's own commission, or else the
            // SellerPrefs default. With "all" no rate is shown, because each slot may use a
            // different one. roundToInt affects only this label, so 12.5 shows as 13 while the
            // commission uses 12.5.
            salesTimes.find { it.id == timeFilter }?.commission?.toFloat()
                ?: SellerPrefs.getCommissionRate(context)
        } else null

        val commissionRateText = if (commissionRate != null) {
            " (${commissionRate.roundToInt()}%)"
        } else ""

        SummaryRow("ကော်မရှင်ခ$commissionRateText", summaryData.commission.toString())
        SummaryRow("ကော်နုတ်ပီးကျန်ငွေ", summaryData.netAfterCommission.toString())

        // The stake label appears only when the stake is positive. Because winningStake is nonzero
        // only for a single day and time, the label is empty for wider filters.
        val winningStakeLabel = if (summaryData.winningStake > 0) "(${summaryData.winningStake} ဘိုး)" else ""

        SummaryRow(
            title = "ပေါက်သီး $winningStakeLabel",
            amount = summaryData.payout.toString(),
            amountColor = Color(0xFF2E7D32)
        )

        Divider(modifier = Modifier, thickness = 1.dp, color = Color.Gray)

        // netProfitLoss holds only the size of the result, so the label and colour take their
        // direction from isProfit.
        val netProfitLossLabel = if (summaryData.isProfit) "အသားတင် (အမြတ်)" else "အသားတင် (အရှုံး)"
        val profitLossColor = if (summaryData.isProfit) Color(0xFF2E7D32) else Color(0xFFD32F2F)

        // Main Net P/L (isBold)
        SummaryRow(netProfitLossLabel, summaryData.netProfitLoss.toString(), amountColor = profitLossColor, isBold = true)

        // Break Summary
        // Cache the break calculation
        val breakSummaryResult = remember(startDate, endDate, timeFilter, appState.refreshKey) {
            calculateBreakSummary(context, startDate, endDate, timeFilter)
        }

        val breakTitle = if (breakSummaryResult.isProfit) "ဘရိတ် (အမြတ်)" else "ဘရိတ် (အရှုံး)"
        val breakColor = if (breakSummaryResult.isProfit) Color(0xFF2E7D32) else Color(0xFFD32F2F)
        // The break amount is shown with an explicit sign, so a signed value of -300 displays as
        // "- 300".
        val breakAmount = if (breakSummaryResult.signed >= 0) "+ ${breakSummaryResult.signed}" else "- ${
            abs(breakSummaryResult.signed)
        }"
        SummaryRow(breakTitle, breakAmount, amountColor = breakColor, isBold = true)

        // Total
        val mainSummarySigned = if (summaryData.isProfit) summaryData.netProfitLoss else -summaryData.netProfitLoss
        val totalSigned = mainSummarySigned + breakSummaryResult.signed
        val totalIsProfit = totalSigned >= 0
        val totalTitle = if (totalIsProfit) "Total    အမြတ်" else "Total    အရှုံး"
        val totalColor = if (totalIsProfit) Color(0xFF2E7D32) else Color(0xFFD32F2F)
        val totalAmount = if (totalSigned >= 0) "+ ${totalSigned}" else "- ${abs(totalSigned)}"

        Divider(modifier = Modifier, thickness = 1.dp, color = Color.Gray)
        SummaryRow(totalTitle, totalAmount, amountColor = totalColor, isBold = true)
    }
}

/**
 * Puts the title on the left and the amount on the right. Bold rows use the larger font for both
 * texts, and only the amount takes the colour.
 */
@Composable
private fun SummaryRow(
    title: String,
    amount: String,
    amountColor: Color = Color.Unspecified, // Default color
    isBold: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            title,
            fontSize = if (isBold) 18.sp else 16.sp,
            fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        )
        Text(
            amount,
            color = amountColor,
            fontSize = if (isBold) 18.sp else 16.sp,
            fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * Wraps the platform DatePickerDialog for use in Compose. initialDate must be in yyyy-MM-dd form,
 * or LocalDate.parse throws DateTimeParseException.
 */
@Composable
fun ShowDatePickerDialog(
    context: Context, initialDate: String, onDateSelected: (String) -> Unit
) {
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val initialLocalDate = LocalDate.parse(initialDate, dateFormatter)
    // The Calendar only carries the year, month and day into the dialog. Calendar counts months
    // from 0 while LocalDate counts from 1, so March is 3 in LocalDate and 2 in Calendar.
    val calendar = Calendar.getInstance()
    calendar.set(
        initialLocalDate.year, initialLocalDate.monthValue - 1, initialLocalDate.dayOfMonth
    )

    val datePickerDialog = DatePickerDialog(
        context, { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
            val selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
            onDateSelected(selectedDate.format(dateFormatter))
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
    )
    // Cancel, back or a tap outside keeps the initial date and lets the caller clear its show flag.
    datePickerDialog.setOnCancelListener { onDateSelected(initialDate) }

    // Keyed on Unit, the effect shows the dialog once per entry into composition. onDispose
    // dismisses it, so the dialog does not outlive the composable when the caller clears its flag
    // or leaves the screen.
    DisposableEffect(Unit) {
        datePickerDialog.show()
        onDispose { datePickerDialog.dismiss() }
    }
}

/**
 * Calculates the summary for the main statement, respecting the time filter.
 */
private fun calculateSummary(
    context: Context, startDate: String, endDate: String, timeFilter: String
): SummaryResult {
    // Builds the inclusive list of days. If start is after end the list is empty, and the result
    // has all totals at zero and isProfit true.
    val dates = mutableListOf<LocalDate>()
    var current = LocalDate.parse(startDate)
    val end = LocalDate.parse(endDate)
    while (!current.isAfter(end)) {
        dates.add(current)
        current = current.plusDays(1)
    }

    val salesTimes = SalesTimeStore.getSalesTimes(context)
    // "all" expands to every configured time id. Otherwise only the chosen id is used; if that id
    // matches no sales time, its rates fall back to SellerPrefs.
    val timeIdsToProcess = if (timeFilter == "all") salesTimes.map { it.id } else listOf(timeFilter)

    var grandTotalSales = 0
    var grandTotalPayout = 0
    // Sales are kept per time so the "all" branch below can apply each time's own commission rate
    // to its own sales.
    val totalSalesPerTime = mutableMapOf<String, Int>()

    dates.forEach { date ->
        val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        timeIdsToProcess.forEach { timeId ->
            val salesEntries = CommissionStore.getAllEntriesForDateAndTime(context, dateStr, timeId)
            // it.second is the sale amount, and every entry of the slot is summed, including
            // repeats of the same number.
            val salesTotalForThisSlot = salesEntries.sumOf { it.second }

            grandTotalSales += salesTotalForThisSlot
            totalSalesPerTime[timeId] = (totalSalesPerTime[timeId] ?: 0) + salesTotalForThisSlot

            // A blank winning number means the slot still adds to sales but adds nothing to
            // payout. The multiplier falls back to SellerPrefs when the time id is not configured.
            val winningNumber = WinningNumberStore.getWinningNumber(context, dateStr, timeId)
            val compensationRate = salesTimes.find { it.id == timeId }?.multiplier ?: SellerPrefs.getCompensationRate(context)

            if (winningNumber.isNotBlank()) {
                // The stake is taken from the first entry whose number matches the winning number.
                // Payout is stake times multiplier, so a stake of 50 at 80 adds 4000.
                val totalStake = salesEntries.find { it.first == winningNumber }?.second ?: 0
                grandTotalPayout += totalStake * compensationRate
            }
        }
    }

    // Per-time commission calculation.
    val totalCommission: Int
    // With one time, a single rate is applied to the total, and toInt truncates: 12,345 at 10% is
    // 1234.5, giving 1234. With "all", each slot's commission is truncated on its own before
    // summing, so the total can come out slightly lower.
    if (timeFilter != "all") {
        // If filtering by a single time, calculate commission on the sales for that time only.
        val commissionRate = salesTimes.find { it.id == timeFilter }?.commission?.toFloat()
            ?: SellerPrefs.getCommissionRate(context)
        totalCommission = (grandTotalSales * commissionRate / 100.0f).toInt()
    } else {
        // If "All" times, sum up commission for each time slot individually.
        totalCommission = totalSalesPerTime.entries.sumOf { (timeId, amount) ->
            val rate = salesTimes.find { it.id == timeId }?.commission?.toFloat() ?: SellerPrefs.getCommissionRate(context)
            (amount * rate / 100.0f).toInt()
        }
    }

    val netAfterCommission = grandTotalSales - totalCommission
    // Only the size is stored here; the direction goes into isProfitOverall, and zero counts as
    // profit. For example, a net of 9,000 against a payout of 10,000 gives 1,000 with isProfit
    // false.
    val netProfitLoss = abs(netAfterCommission - grandTotalPayout)
    val isProfitOverall = netAfterCommission - grandTotalPayout >= 0

    // The winning number and its stake are looked up again only for a single day and a single
    // time. startDate is passed as is, which works because yyyy-MM-dd is the same form that
    // ISO_LOCAL_DATE produces.
    val (winningNumberText, winningStakeAmount) = if (startDate == endDate && timeFilter != "all") {
        val winningNum = WinningNumberStore.getWinningNumber(context, startDate, timeFilter)
        if (winningNum.isNotBlank()) {
            val salesEntries = CommissionStore.getAllEntriesForDateAndTime(context, startDate, timeFilter)
            val stake = salesEntries.find { it.first == winningNum }?.second ?: 0
            winningNum to stake
        } else {
            "" to 0
        }
    } else {
        "" to 0
    }

    return SummaryResult(
        totalSales = grandTotalSales,
        commission = totalCommission,
        netAfterCommission = netAfterCommission,
        winningStake = winningStakeAmount,
        payout = grandTotalPayout,
        netProfitLoss = netProfitLoss,
        isProfit = isProfitOverall,
        winningNumber = winningNumberText
    )
}

/**
 * Calculates the summary for the break amount, respecting the time filter.
 * The break amount is applied per-number, not just to the total.
 */
private fun calculateBreakSummary(
    context: Context, startDate: String, endDate: String, timeFilter: String
): BreakResult {
    // Covers the same days and slots as calculateSummary. Each number's sales are reduced by what
    // BrokerStore already holds and then capped by the time's break limit, before commission and
    // payout are worked out on the capped amounts.
    val salesTimes = SalesTimeStore.getSalesTimes(context)
    val timeIdsToProcess = if (timeFilter == "all") salesTimes.map { it.id } else listOf(timeFilter)
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val startLd = LocalDate.parse(startDate, dateFormatter)
    val endLd = LocalDate.parse(endDate, dateFormatter)
    
    // Builds the same inclusive day list as calculateSummary; an empty range gives a signed result
    // of 0, which counts as profit.
    val days = mutableListOf<LocalDate>()
    var iterL = startLd
    while (!iterL.isAfter(endLd)) {
        days.add(iterL)
        iterL = iterL.plusDays(1)
    }
    
    var breakNetAfterTotal = 0
    var breakPayoutTotal = 0

    for (day in days) {
        val dayStr = day.format(DateTimeFormatter.ISO_LOCAL_DATE)
        timeIdsToProcess.forEach { timeId ->
            // Get the RAW sales entries for this time slot
            val salesEntries = CommissionStore.getAllEntriesForDateAndTime(context, dayStr, timeId)
            // Slots with no entries are skipped entirely, so they add no commission and no payout,
            // and their winning number is not read.
            if (salesEntries.isNotEmpty()) {
                // Repeated numbers are merged, so two entries for one number of 100 and 150 become
                // a single 250 before the cap is applied.
                val salesMap = salesEntries.groupBy { it.first }.mapValues { entry -> entry.value.sumOf { it.second } }
                // Holds the amounts already submitted for this slot and day, keyed by number. It
                // takes the time first, then the day, and no context.
                val alreadySubmittedMap = BrokerStore.getSubmittedTotals(timeId, dayStr)
                // The per-number cap comes from SellerPrefs and is set separately for each time.
                val breakAmountLimit = SellerPrefs.getBreakAmount1ForTime(context, timeId)

                // Calculate capped amounts per-number
                val cappedSalesPerNumber = salesMap.map { (number, amount) ->
                    val submitted = alreadySubmittedMap[number] ?: 0
                    // For example, sold 500, submitted 200 and a cap of 250 give a remaining 300,
                    // capped to 250. If the submitted amount exceeds the amount sold, the
                    // remaining amount floors at 0 instead of going negative.
                    val remaining = (amount - submitted).coerceAtLeast(0)
                    number to remaining.coerceAtMost(breakAmountLimit)
                }

                // Sum the capped amounts
                val totalCappedSales = cappedSalesPerNumber.sumOf { it.second }

                val commissionRate = salesTimes.find { it.id == timeId }?.commission?.toFloat()
                    ?: SellerPrefs.getCommissionRate(context)
                // Commission is worked out per slot on the capped total and truncated by toInt, as
                // in calculateSummary.
                val commission = (totalCappedSales * commissionRate / 100.0f).toInt()
                val netAfterCommission = totalCappedSales - commission
                breakNetAfterTotal += netAfterCommission

                // Payout uses the winning number's capped amount times the time's multiplier,
                // falling back to the SellerPrefs rate, so amounts above the cap add no payout
                // here.
                val winningNumber = WinningNumberStore.getWinningNumber(context, dayStr, timeId)
                if (winningNumber.isNotBlank()) {
                    val winningStake = cappedSalesPerNumber.find { it.first == winningNumber }?.second ?: 0
                    val compensationRate = salesTimes.find { it.id == timeId }?.multiplier
                        ?: SellerPrefs.getCompensationRate(context)
                    breakPayoutTotal += (winningStake * compensationRate)
                }
            }
        }
    }

    // A positive value means the capped sales earned more than they paid out. The sign is kept in
    // signed, and isProfit is true for zero as well.
    val signed = breakNetAfterTotal - breakPayoutTotal
    return BreakResult(signed, signed >= 0)
}
