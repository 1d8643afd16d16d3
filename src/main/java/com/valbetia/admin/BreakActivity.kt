/*
 * Shows a break screen for the current date and sales time. Aggregated amounts per number are
 * split at a break amount into a kept table and an offered table, each less what brokers already
 * got. Both tables are saved through BreakSnapshotStore whenever they change, and a per-number
 * profit estimate is worked out from the seller's commission and compensation rates.
 * refreshVersion is the counter that makes the aggregated and submitted data recompute, and it is
 * handed to the broker picker dialog.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.valbetia.admin.breaks.*
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.BreakSnapshotStore
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore

class BreakActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TopBarWrapper { BreakScreen() }
        }
    }
}

@Composable
fun BreakScreen() {
    val context = LocalContext.current
    // remember keeps one AppState while this screen stays in composition; its current date and
    // time key the cached data below.
    val appState = remember { AppState() }
    val refreshVersion = remember { mutableStateOf(0) }
    val showBrokerPicker = remember { mutableStateOf(false) }
    val showEstimator = remember { mutableStateOf(false) }
    val date = appState.currentDateString
    val timeId = appState.currentTime
    // The EditText's text, kept per sales time by BreakAmountWatcher.
    val breakText = remember(timeId) { mutableStateOf(SellerPrefs.getBreakAmount1ForTime(context, timeId).toString()) }
    // Empty or non-integer text gives a break of 0, which empties the kept table and offers every
    // amount not yet with brokers.
    val breakAmount = readBreakText(breakText).toIntOrNull() ?: 0

    // Recomputed only when refreshVersion, date or time changes; rows are ordered largest amount
    // first.
    val aggregated = remember(refreshVersion.value, date, timeId) {
        appState.aggregatedNumbersForToday.map { BreakRateLookup.BreakRow(it.key, it.value) }.sortedByDescending { it.amount }
    }
    val submitted = remember(refreshVersion.value, date, timeId) { BrokerStore.getSubmittedTotals(timeId, date) }
    // Kept: what brokers have not got, up to the break. Offered: above the break, less what brokers got.
    val leftTableData = aggregated.map { (n, a) -> n to (a - (submitted[n] ?: 0)).coerceAtLeast(0).coerceAtMost(breakAmount) }
        .filter { it.second > 0 }
    val rightTableData = aggregated.map { (n, a) -> n to ((a - breakAmount).coerceAtLeast(0) - (submitted[n] ?: 0)).coerceAtLeast(0) }
        .filter { it.second > 0 }.sortedByDescending { it.second }
    // The lists are effect keys, so a snapshot is saved on first show and again whenever either
    // table's content changes, not on every recomposition.
    LaunchedEffect(date, timeId, leftTableData, rightTableData) {
        BreakSnapshotStore.save(context, date, timeId, leftTableData, rightTableData)
    }

    // A blank stored winning number becomes null, so no row matches and payout stays 0.
    val winNum = WinningNumberStore.getWinningNumber(context, date, timeId).ifBlank { null }
    val total = leftTableData.sumOf { it.second }
    // Commission is a percent of the kept total, truncated to Int: a total of 10000 at rate 15
    // gives 1500, so net is 8500.
    val net = total - (total * SellerPrefs.getCommissionRate(context) / 100f).toInt()
    val multiplier = SellerPrefs.getCompensationRate(context)
    val payout = (leftTableData.find { it.first == winNum }?.second ?: 0) * multiplier
    // Each row is the estimated result if that number wins: net minus its kept amount times the
    // multiplier, e.g. 8500 - 100 × 80 = 500.
    val profitRows = leftTableData.map { (n, a) -> Triple(n, a, net - a * multiplier) }

    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("ဘရိတ်", fontWeight = FontWeight.Bold)
            AndroidView(
                factory = BreakAmountFactory(breakText),
                update = BreakAmountUpdate(breakText),
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
            )
            Button(onClick = ShowEstimatorOpener(showEstimator)) { Text("ခန့်မှန်းအမြတ်") }
        }
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(leftTableData.size, itemContent = tableItemContent(leftTableData, winNum, true))
                }
                // The last figure is what remains of net after the payout on the winning number.
                OverviewFooterContent(total, net, payout, net - payout)
            }
            Column(modifier = Modifier.weight(1f)) {
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(rightTableData.size, itemContent = tableItemContent(rightTableData, winNum, true))
                }
                OverviewColumnContent(
                    rightTableData.sumOf { it.second },
                    { NavigateToBrokersAction { context.startActivity(Intent(context, BrokerListActivity::class.java)) } },
                    rightTableData,
                    context,
                    showBrokerPicker
                ).Content()
            }
        }
    }

    // The broker list is read from BrokerStore each time the dialog recomposes, and the dialog is
    // given the aggregated rows, the break amount, refreshVersion and the flag that hides it.
    if (showBrokerPicker.value) {
        AlertDialog(
            onDismissRequest = HideBrokerPickerAction(showBrokerPicker),
            title = { Text("ဘရိုကာများ") },
            text = {
                LazyColumn(
                    content = BrokerListContent(
                        BrokerStore.getBrokers(), appState, aggregated, breakAmount, context, refreshVersion, showBrokerPicker
                    )
                )
            },
            confirmButton = { TextButton(onClick = HideBrokerPickerAction(showBrokerPicker)) { Text("ပိတ်") } }
        )
    }
    if (showEstimator.value) {
        AlertDialog(
            onDismissRequest = { writeShowEstimator(showEstimator, false) },
            title = { Text("ခန့်မှန်းအမြတ်") },
            text = { LazyColumn(content = ProfitRowsLazyContent(profitRows)) },
            confirmButton = { TextButton(onClick = { writeShowEstimator(showEstimator, false) }) { Text("ပိတ်") } }
        )
    }
}
