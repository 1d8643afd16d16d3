/*
 * Builds a reports screen of three bar charts covering a chosen inclusive date range and
 * sales-time filter: total sales per commission agent, payouts per agent on winning numbers, and
 * the most heavily bet numbers. ReportsScreen holds the date strings and filter in Compose state
 * and passes them to each chart composable. Each chart rebuilds its top-five list inside a
 * remember keyed on the AppState refreshKey and those inputs, walking the range one day at a time
 * through the store objects. The date buttons open a platform DatePickerDialog that is shown while
 * a flag is true and writes the picked date back as a yyyy-MM-dd string.
 */
package com.valbetia.admin

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar

class TopNumberActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The AppState context is set before setContent, so it is in place before the first
        // composition reads AppState.
        AppState.setAppContext(applicationContext)
        setContent { ReportsScreen(LedgerActivityKt.rememberAppState(currentComposer, 0)) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(appState: AppState) {
    val context = LocalContext.current
    val today = LocalDate.now()
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    var startDate by remember { mutableStateOf(today.format(formatter)) }
    var endDate by remember { mutableStateOf(today.format(formatter)) }

    var showStartDatePicker by remember { mutableStateOf(false) }
    var showEndDatePicker by remember { mutableStateOf(false) }

    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    // If no sales times are stored, the filter falls back to "all", which every aggregator expands
    // to the list of stored sales-time ids.
    var timeFilter by remember { mutableStateOf(salesTimes.firstOrNull()?.id ?: "all") }
    var timeDropdownExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top // Align children to the top
                ) {
                    OutlinedButton(onClick = { showStartDatePicker = true }, modifier = Modifier.weight(1f)) {
                        Text(startDate)
                    }
                    OutlinedButton(onClick = { showEndDatePicker = true }, modifier = Modifier.weight(1f)) {
                        Text(endDate)
                    }
                }
                ExposedDropdownMenuBox(
                    expanded = timeDropdownExpanded,
                    onExpandedChange = { timeDropdownExpanded = it }
                ) {
                    // Shows the selected sales time's name, or the raw filter value when no sales
                    // time has that id, as with "all".
                    OutlinedTextField(
                        value = salesTimes.find { it.id == timeFilter }?.name ?: timeFilter,
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = timeDropdownExpanded) },
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = timeDropdownExpanded,
                        onDismissRequest = { timeDropdownExpanded = false }
                    ) {
                        salesTimes.forEach { salesTime ->
                            DropdownMenuItem(
                                text = { Text(salesTime.name) },
                                onClick = {
                                    timeFilter = salesTime.id
                                    timeDropdownExpanded = false
                                }
                            )
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // All three charts receive the same four inputs, so changing a date or the filter makes
        // each one recompute its remembered data.
        TopSalesAgentsChart(appState, startDate, endDate, timeFilter)
        Spacer(modifier = Modifier.height(16.dp))
        TopPayoutAgentsChart(appState, startDate, endDate, timeFilter)
        Spacer(modifier = Modifier.height(16.dp))
        TopNumbersChart(appState, startDate, endDate, timeFilter)
    }

    // The dialog stays in composition only while its flag is true; the callback clears the flag,
    // which disposes the dialog's effect and dismisses it.
    if (showStartDatePicker) {
        ShowDatePickerDialog(context, startDate) { dateString ->
            startDate = dateString
            showStartDatePicker = false
        }
    }
    if (showEndDatePicker) {
        ShowDatePickerDialog(context, endDate) { dateString ->
            endDate = dateString
            showEndDatePicker = false
        }
    }
}

@Composable
fun TopNumbersChart(appState: AppState, startDate: String, endDate: String, timeFilter: String) {
    val context = LocalContext.current

    // Recomputed only when refreshKey, either date or the filter changes. The whole range is
    // summed first, then the five largest totals are kept, so a number with 300 across two days
    // outranks one with 250 on a single day.
    val aggregatedData = remember(appState.refreshKey, startDate, endDate, timeFilter) {
        getAggregatedDataForDateRange(context, startDate, endDate, timeFilter)
            .entries
            .sortedByDescending { it.value }
            .take(5)
    }

    Card(modifier = Modifier
        .fillMaxWidth()
        .height(300.dp), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("အထိုးအများဆုံး ဂဏန်း (၅) ကွက်", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            AndroidView(
                factory = { ctx -> BarChart(ctx) },
                modifier = Modifier.fillMaxSize(),
                update = { chart ->
                    val entries = aggregatedData.mapIndexed { index, entry -> BarEntry(index.toFloat(), entry.value.toFloat()) }
                    chart.data = BarData(BarDataSet(entries, ""))
                    chart.xAxis.valueFormatter = IndexAxisValueFormatter(aggregatedData.map { it.key })
                    chart.invalidate()
                }
            )
        }
    }
}

@Composable
fun TopPayoutAgentsChart(appState: AppState, startDate: String, endDate: String, timeFilter: String) {
    val context = LocalContext.current

    // Payout per agent is the stake placed on the winning number multiplied by the rate, summed
    // over every day and sales time in range. For example, 100 staked on the winning number at a
    // multiplier of 80 adds 8000 to that agent.
    val topPayoutData = remember(appState.refreshKey, startDate, endDate, timeFilter) {
        val agentPayouts = mutableMapOf<String, Double>()
        // An end date before the start makes the loop run zero times and the chart empty; a string
        // that is not ISO formatted makes parse throw.
        val start = LocalDate.parse(startDate)
        val end = LocalDate.parse(endDate)
        var currentDate = start

        while (!currentDate.isAfter(end)) {
            val currentDateStr = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
            // Sales times are read again for every day in the range, not once before the loop.
            val salesTimes = SalesTimeStore.getSalesTimes(context)
            val timesToConsider = if (timeFilter == "all") {
                salesTimes.map { it.id }
            } else {
                listOf(timeFilter)
            }

            timesToConsider.forEach { timeId ->
                val winNum = WinningNumberStore.getWinningNumber(context, currentDateStr, timeId)
                // A blank winning number means no result is recorded for that day and time, so
                // nothing is paid out for it.
                if (winNum.isNotBlank()) {
                    val salesTime = salesTimes.find { it.id == timeId }
                    // The sales time's own multiplier is used; the rate from SellerPrefs applies
                    // only when the id matches no stored sales time.
                    val compensationRate = salesTime?.multiplier ?: SellerPrefs.getCompensationRate(context)
                    CommissionActivity.staticCommissionList.forEach { commissionAgent ->
                        val submissions = CommissionStore.getSubmissions(commissionAgent.commissionId)
                            .filter { it.date == currentDateStr && it.timeOfDay == timeId }

                        // Only items whose first value equals the winning number exactly count,
                        // and their second values are summed as the stake.
                        val winningStake = submissions.flatMap { it.items }.filter { it.first == winNum }.sumOf { it.second }
                        if (winningStake > 0) {
                            val payout = winningStake * compensationRate
                            // Totals are keyed by agent name, so two agents with the same name
                            // share one bar.
                            agentPayouts[commissionAgent.name] = (agentPayouts[commissionAgent.name] ?: 0.0) + payout
                        }
                    }
                }
            }
            currentDate = currentDate.plusDays(1)
        }
        // sortedByDescending is stable, so agents with equal payouts keep the order in which they
        // were first added.
        agentPayouts.entries.sortedByDescending { it.value }.take(5)
    }

    Card(modifier = Modifier
        .fillMaxWidth()
        .height(300.dp), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("ပေါက်သီးအများဆုံး ကော်မရှင် (၅) ဦး", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            AndroidView(
                factory = { ctx -> BarChart(ctx) },
                modifier = Modifier.fillMaxSize(),
                update = { chart ->
                    val entries = topPayoutData.mapIndexed { index, entry -> BarEntry(index.toFloat(), entry.value.toFloat()) }
                    chart.data = BarData(BarDataSet(entries, ""))
                    chart.xAxis.valueFormatter = IndexAxisValueFormatter(topPayoutData.map { it.key })
                    chart.invalidate()
                }
            )
        }
    }
}

@Composable
fun TopSalesAgentsChart(appState: AppState, startDate: String, endDate: String, timeFilter: String) {
    val context = LocalContext.current

    // Sums each agent's submission totals over every day in the range and every sales time allowed
    // by the filter.
    val topSalesData = remember(appState.refreshKey, startDate, endDate, timeFilter) {
        val agentSales = mutableMapOf<String, Double>()
        val start = LocalDate.parse(startDate)
        val end = LocalDate.parse(endDate)
        var currentDate = start

        while (!currentDate.isAfter(end)) {
            val currentDateStr = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
            val salesTimes = SalesTimeStore.getSalesTimes(context)
            val timesToConsider = if (timeFilter == "all") {
                salesTimes.map { it.id }
            } else {
                listOf(timeFilter)
            }

            CommissionActivity.staticCommissionList.forEach { commissionAgent ->
                val totalSaleForAgent = CommissionStore.getSubmissions(commissionAgent.commissionId)
                    .filter { it.date == currentDateStr && it.timeOfDay in timesToConsider }
                    .sumOf { it.total }

                // Unlike the payout chart, every agent gets an entry even with zero sales, so
                // agents with 0.0 can fill the top five when few agents have sales.
                agentSales[commissionAgent.name] = (agentSales[commissionAgent.name] ?: 0.0) + totalSaleForAgent
            }
            currentDate = currentDate.plusDays(1)
        }
        // Again only the five largest totals are kept; ties keep their insertion order.
        agentSales.entries.sortedByDescending { it.value }.take(5)
    }

    Card(modifier = Modifier
        .fillMaxWidth()
        .height(300.dp), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("ထိုးကြေးအများဆုံး ကော်မရှင် (၅) ဦး", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            AndroidView(
                factory = { ctx -> BarChart(ctx) },
                modifier = Modifier.fillMaxSize(),
                update = { chart ->
                    val entries = topSalesData.mapIndexed { index, entry -> BarEntry(index.toFloat(), entry.value.toFloat()) }
                    chart.data = BarData(BarDataSet(entries, ""))
                    chart.xAxis.valueFormatter = IndexAxisValueFormatter(topSalesData.map { it.key })
                    chart.invalidate()
                }
            )
        }
    }
}


@Composable
fun ShowDatePickerDialog(context: Context, initialDate: String, onDateSelected: (String) -> Unit) {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    // The initial date must already be in yyyy-MM-dd form, which is how ReportsScreen stores it.
    val parsedDate = LocalDate.parse(initialDate, formatter)

    // Calendar months are zero-based, so March is month 2 here and month 3 in LocalDate; hence the
    // minus one.
    val calendar = Calendar.getInstance().apply {
        set(parsedDate.year, parsedDate.monthValue - 1, parsedDate.dayOfMonth)
    }

    val datePickerDialog = DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            val selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
            val dateString = selectedDate.format(formatter)
            // The caller both stores the new date and clears its show flag from this callback.
            onDateSelected(dateString)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )
    // Cancel, back or a tap outside keeps the initial date and lets the caller clear its show flag.
    datePickerDialog.setOnCancelListener { onDateSelected(initialDate) }

    // Keyed on Unit, the effect shows the dialog once when this composable enters composition and
    // dismisses it when the caller's flag removes it.
    DisposableEffect(Unit) {
        datePickerDialog.show()
        onDispose {
            datePickerDialog.dismiss()
        }
    }
}

/**
 * Returns, for each bet number, the sum of every amount bet on it across the inclusive range and
 * the chosen sales times; an empty map results when there are no entries or when the end date
 * precedes the start.
 */
fun getAggregatedDataForDateRange(context: Context, startDate: String, endDate: String, timeFilter: String): Map<String, Int> {
    val aggregatedData = mutableMapOf<String, Int>()
    var currentDate = LocalDate.parse(startDate)
    val end = LocalDate.parse(endDate)

    // The list of sales times is resolved once here rather than per day, unlike the two agent
    // charts.
    val timesToConsider = if (timeFilter == "all") {
        SalesTimeStore.getSalesTimes(context).map { it.id }
    } else {
        listOf(timeFilter)
    }


    while (!currentDate.isAfter(end)) {
        val dateStr = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        timesToConsider.forEach { timeId ->
            val entries = CommissionStore.getAllEntriesForDateAndTime(context, dateStr, timeId)
            // Amounts for the same bet number from different days and times are added into one
            // running Int total.
            entries.forEach { (betNumber, amount) ->
                aggregatedData[betNumber] = (aggregatedData[betNumber] ?: 0) + amount
            }
        }
        currentDate = currentDate.plusDays(1)
    }
    return aggregatedData
}
