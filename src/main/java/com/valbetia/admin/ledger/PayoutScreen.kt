/*
 * Builds three Compose screens for the amounts taken on each number, for the date and sales time
 * read from SellerPrefs. PayoutScreen is the entry point. It lays appState's per-number totals
 * over a 00 to 99 table, then sorts and filters it. It lifts the stored winning number to the top
 * and shows a count and sum of the filtered rows. Local state flags swap in NumberDetailScreen
 * (per-customer amounts for one number) or ProfitEstimatorScreen (profit or loss if each number
 * won). Clearing a flag, by back arrow or system back, brings the list back.
 */
package com.valbetia.admin.ledger

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore

/**
 * Lists every customer entry for one number within the selected date and sales time, one row per
 * matching item with no merging, so a customer whose lists hold the number twice shows two rows;
 * PayoutScreen composes it in place of its list, and onBack clears that screen's selection.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NumberDetailScreen(appState: AppState, number: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Date and sales-time id are read from SellerPrefs on every recomposition rather than
    // remembered, and they also key the entries computation below.
    val currentDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    // The sales-time list is loaded once while this screen stays in composition; an id with no
    // match leaves the header name empty.
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    val salesTime = salesTimes.find { it.id == salesTimeId }
    val currentSalesTimeName = salesTime?.name ?: ""

    // Only lists matching both date and time count, and within them only items for this number
    // with a positive amount, each turned into a (customerName, amount) pair; example: customer A
    // with ("25", 100) and ("25", 0) plus customer B with ("25", 50) give [(A, 100), (B, 50)].
    val entries = remember(appState.allLists, currentDate, salesTimeId, number) {
        appState.allLists
            .filter { it.date == currentDate && it.time == salesTimeId }
            .flatMap { list ->
                list.items
                    .filter { it.first == number && it.second > 0 }
                    .map { list.customerName to it.second }
            }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("အသေးစိတ်") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "နောက်သို့") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF192A56),
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFDCDDE1))
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("နေ့စွဲ : $currentDate ($currentSalesTimeName)", fontWeight = FontWeight.Bold)
                Text(number, fontWeight = FontWeight.Bold, fontSize = 20.sp)
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF192A56))
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "အမည်", 
                    modifier = Modifier.weight(1f), 
                    color = Color.White, 
                    fontWeight = FontWeight.Bold, 
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "ပမာဏ", 
                    modifier = Modifier.weight(1f), 
                    color = Color.White, 
                    fontWeight = FontWeight.Bold, 
                    textAlign = TextAlign.Center
                )
            }

            LazyColumn(modifier = Modifier.weight(1f)) {
                // Each pair is destructured into the customer name and its amount for this number.
                items(entries) { (name, amount) ->
                    NumberDetailRow(name, amount)
                }
            }
        }
    }
}

/**
 * State here picks which of three views is composed, the profit estimate first, then the number
 * detail, then the payout list; all four state values are remembered, so they reset when this
 * screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PayoutScreen(appState: AppState, onBack: () -> Unit) {
    // True orders rows by amount, highest first; false orders them by the number text.
    var sortByTotalAmount by remember { mutableStateOf(true) }
    var filter by remember { mutableStateOf("") }
    var selectedNumber by remember { mutableStateOf<String?>(null) }
    var showProfitScreen by remember { mutableStateOf(false) }

    // Each handler is enabled only while its sub-screen is showing, so the system back button
    // closes that sub-screen; with both off, back presses pass to whatever handles them outside
    // this screen.
    BackHandler(enabled = showProfitScreen) { showProfitScreen = false }
    BackHandler(enabled = selectedNumber != null) { selectedNumber = null }

    val context = LocalContext.current
    // Read on every recomposition; these drive the header and the winning-number lookup, while the
    // totals below are keyed on appState's own date and time fields.
    val currentDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    val salesTime = salesTimes.find { it.id == salesTimeId }
    val currentSalesTimeName = salesTime?.name ?: ""

    // Every number 00-99 starts at zero, then today's totals are filled in
    val aggregated = remember(appState.refreshKey, appState.currentDateString, appState.currentTime) {
        // Keys are zero-padded, so 7 becomes "07" and the 100 slots share the two-character form;
        // a key from aggregatedNumbersForToday outside that set is added after "99", since the map
        // keeps insertion order.
        val baseMap = (0..99).associate { it.toString().padStart(2, '0') to 0 }.toMutableMap()
        appState.aggregatedNumbersForToday.forEach { (num, amt) -> baseMap[num] = amt }
        baseMap.toList()
    }

    val sortedList = remember(aggregated, sortByTotalAmount) {
        // Both sorts are stable, so equal amounts keep the 00 to 99 order; sorting by the string
        // works as numeric order because every padded key has two characters.
        if (sortByTotalAmount) aggregated.sortedByDescending { it.second } else aggregated.sortedBy { it.first }
    }

    val filteredList = remember(sortedList, filter) {
        // A blank filter keeps every number with a positive amount, in the order chosen by the
        // sort toggle.
        if (filter.isBlank()) {
            sortedList.filter { it.second > 0 }
        } else {
            // A non-blank filter is a prefix match on the number text, and the result is re-sorted
            // by amount whatever the toggle says: "3" keeps "30" to "39", "35" keeps only "35";
            // the text is not trimmed, so " 3" matches nothing.
            sortedList.filter { it.first.startsWith(filter) && it.second > 0 }.sortedByDescending { it.second }
        }
    }
    
    // Looked up again when the date, sales time or refreshKey change; it is compared with row
    // numbers as exact text, so it only matches in the same zero-padded form.
    val winningNumber = remember(currentDate, salesTimeId, appState.refreshKey) {
        WinningNumberStore.getWinningNumber(context, currentDate, salesTimeId)
    }

    // The winning number, if present, is moved to the top of the list
    val finalDisplayList = remember(filteredList, winningNumber) {
        // Example: rows [("12", 500), ("47", 300), ("05", 100)] with winning number "05" become
        // [("05", 100), ("12", 500), ("47", 300)]; a winning number that was filtered out or has
        // no sales leaves the list unchanged.
        if (winningNumber.isNotBlank()) {
            val winItem = filteredList.find { it.first == winningNumber }
            if (winItem != null) {
                listOf(winItem) + filteredList.filter { it.first != winningNumber }
            } else {
                filteredList
            }
        } else {
            // With no winning number and amount sorting on, rows are ordered by amount, highest
            // first; with number sorting the filtered order is kept.
            if (sortByTotalAmount) filteredList.sortedByDescending { it.second } else filteredList
        }
    }
    
    // The total and the count at the bottom both come from filteredList, so they follow the search
    // filter, and moving the winning number up changes neither.
    val totalSum = remember(filteredList) {
        filteredList.sumOf { it.second }
    }

    // The profit flag is checked before the selected number, so the estimate shows even if a
    // number is also selected.
    if (showProfitScreen) {
        ProfitEstimatorScreen(appState = appState) {
            showProfitScreen = false
        }
    } else {
        if (selectedNumber != null) {
            NumberDetailScreen(
                appState = appState,
                number = selectedNumber!!,
                onBack = { selectedNumber = null }
            )
        } else {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text("ပေးဆပ်ရသောပမာဏ") },
                        navigationIcon = {
                            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "နောက်သို့", tint = Color.White) }
                        },
                        actions = {
                            IconButton(onClick = { showProfitScreen = true }) { Icon(Icons.Default.Info, contentDescription = "အမြတ်ခန့်မှန်း", tint = Color.White) }
                            IconButton(onClick = { sortByTotalAmount = !sortByTotalAmount }) { 
                                // The icon reflects the current sort mode: Home while sorting by
                                // amount, Info while sorting by number.
                                Icon(
                                    imageVector = if (sortByTotalAmount) Icons.Default.Home else Icons.Default.Info, 
                                    contentDescription = "စီမံရန်", 
                                    tint = Color.White
                                ) 
                            }
                            // Capture Button
                            IconButton(onClick = { 
                                exportAndShareResult(context, filteredList, totalSum)
                            }) {
                                Icon(Icons.Default.Email, contentDescription = "Capture Payout List", tint = Color.White)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF192A56), titleContentColor = Color.White, actionIconContentColor = Color.White)
                    )
                },
                containerColor = Color(0xFFF5F6FA)
            ) { pad ->
                Column(modifier = Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
                    Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFDCDDE1)).padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text("နေ့စွဲ : $currentDate ($currentSalesTimeName)", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        OutlinedTextField(value = filter, onValueChange = { filter = it }, modifier = Modifier.weight(0.5f), label = { Text("ရှာရန်") }, singleLine = true)
                    }
                    Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text("ဂဏန်းများ", 
                            modifier = Modifier.weight(1f), 
                            color = Color.White, 
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        Text("ပမာဏ", 
                            modifier = Modifier.weight(1f), 
                            color = Color.White, 
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // Tapping a row stores its number, which makes the next composition show
                        // NumberDetailScreen for it.
                        items(finalDisplayList) { item ->
                            PayoutRow(item) { selectedNumber = item.first }
                        }
                    }
                    Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "အကွက်ရေ: ${filteredList.size}", 
                            color = Color.White, 
                            fontWeight = FontWeight.Bold, 
                            fontSize = 18.sp, 
                            modifier = Modifier.padding(start = 16.dp)
                        )
                        Text(
                            text = "စုစုပေါင်း: $totalSum", 
                            color = Color.White, 
                            fontWeight = FontWeight.Bold, 
                            fontSize = 18.sp, 
                            modifier = Modifier.padding(end = 16.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows, for each number with sales, the profit or loss the sales time would make if that number
 * won; PayoutScreen composes it while its profit flag is set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfitEstimatorScreen(appState: AppState, onBack: () -> Unit) {
    val context = LocalContext.current
    val currentDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    val salesTime = salesTimes.find { it.id == salesTimeId }
    // Without a matching sales time, the commission falls back to 10 percent and the multiplier to
    // 80.
    val sellerCommission = salesTime?.commission ?: 10.0
    val sellerMultiplier = salesTime?.multiplier ?: 80

    val aggregated = remember(appState.refreshKey, appState.currentDateString, appState.currentTime) {
        // Unlike PayoutScreen, this uses only the numbers present in aggregatedNumbersForToday,
        // sorted by number text; zero entries stay but add nothing to the total.
        appState.aggregatedNumbersForToday
            .toList()
            .sortedBy { it.first }
    }

    val totalSales = remember(aggregated) { aggregated.sumOf { it.second } }
    // Commission is a percentage of all sales, cut to a whole number by toInt, which truncates;
    // example: sales of 12345 at 10.0 give 1234.5, so 1234 is kept and 11111 remains.
    val commissionGiven = remember(totalSales, sellerCommission) { (totalSales * sellerCommission / 100.0).toInt() }
    val netAfterCommission = remember(totalSales, commissionGiven) { totalSales - commissionGiven }

    // Profit or loss if each number were to win
    val rows = remember(aggregated, sellerCommission, sellerMultiplier, netAfterCommission) {
        aggregated
            .filter { it.second > 0 }
            .map { (num, amount) ->
                val payout = amount * sellerMultiplier
                // Continuing the example: a number with 200 sold pays 200 × 80 = 16000 if it wins,
                // leaving 11111 − 16000 = −4889; one with 100 sold pays 8000 and leaves 3111.
                val profitAfterComm = netAfterCommission - payout
                // Each row holds the number, its amount sold and that outcome.
                Triple(num, amount, profitAfterComm)
            }
            .sortedByDescending { it.second }
    }

    // Not remembered, so both sums are recomputed on every recomposition; each adds the per-number
    // outcomes of one sign, and rows whose outcome is exactly zero go into neither.
    val profitSum = rows.filter { it.third > 0 }.sumOf { it.third }
    val lossSum = rows.filter { it.third < 0 }.sumOf { it.third }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ခန့်မှန်းအမြတ်") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "နောက်သို့") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF192A56),
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF192A56))
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "ဂဏန်းများ", 
                    modifier = Modifier.weight(1f), 
                    color = Color.White, 
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "ပမာဏ", 
                    modifier = Modifier.weight(1f), 
                    color = Color.White, 
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "အရှုံး/အမြတ်", 
                    modifier = Modifier.weight(1f), 
                    color = Color.White, 
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }

            // ProfitEstimatorRowsContent supplies the list body from rows; the weight gives the
            // list the space between the header and the totals.
            LazyColumn(modifier = Modifier.weight(1f), content = ProfitEstimatorRowsContent(rows))

            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF176)).padding(8.dp), verticalAlignment = Alignment.Top) {
                    // These two totals are shown as computed, with the loss sum keeping its
                    // negative sign.
                    Text("အမြတ် = $profitSum", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                }
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFFFCDD2)).padding(8.dp), verticalAlignment = Alignment.Top) {
                    Text("အရှုံး = $lossSum", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, color = Color(0xFFD32F2F))
                }
            }
        }
    }
}
