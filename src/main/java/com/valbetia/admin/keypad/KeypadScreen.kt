/*
 * Builds the keypad entry screen. Remembered Compose states hold the number and amount being
 * typed, the active field, the keyword panel, and the expanded entries with their running total.
 * Each key or keyword tap goes to one of the handler objects built over those states, and the
 * screen redraws from whatever they change. The save action in the top bar is created at tap time
 * with AppState's current date and sales time.
 */
package com.valbetia.admin.keypad

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.ledger.AppState

// The keywords the keypad offers; each is expanded by CopyLogic.
private val KEYWORDS = listOf(
    "ထိပ်", "နောက်", "ဘရိတ်", "အပါ", "ခွေ", "ခွေပူး", "အကပ်",
    "စုံရှေ့ကပ်", "စုံနောက်ကပ်", "စုံရှေ့နောက်", "မရှေ့ကပ်", "မနောက်ကပ်", "မရှေ့နောက်",
    "ပါဝါ", "နက္ခတ်", "ညီ", "ကို", "ညီကို", "အပူးစုံ", "စုံပူး", "မပူး", "စုံစုံ", "မမ", "စုံမ", "မစုံ"
)

/**
 * Four rows of four keys; a key whose first character is a digit goes to the digit handler, and
 * every other key, including "/", goes to the action handler.
 */
private val KEY_ROWS = listOf(
    listOf("1", "2", "3", "DELETE"),
    listOf("4", "5", "6", "DELETE_ALL"),
    listOf("7", "8", "9", "R"),
    listOf("/", "0", "ENTER", "OK")
)

/**
 * Keypad entry: digits and keywords build a number and an amount, OK expands them into entries
 * (through the close-number dialogs), save hands the entries to [onSaveSubmission] with the
 * selected date and current sales time.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeypadScreen(
    appState: AppState,
    onBack: () -> Unit,
    onSaveSubmission: (List<Pair<String, Int>>, Int, String, String) -> Unit
) {
    val ctx = LocalContext.current
    val numberInput = remember { mutableStateOf("") }
    val amountDigits = remember { mutableStateOf("") }
    // Holds the amount typed after "/", which shows after the slash in the amount field while
    // amountUseSlash is set.
    val reverseAmountDigits = remember { mutableStateOf("") }
    val editingReverse = remember { mutableStateOf(false) }
    val isReverse = remember { mutableStateOf(false) }
    val amountUseSlash = remember { mutableStateOf(false) }
    val selectedKeyword = remember { mutableStateOf<String?>(null) }
    val newAmountExpected = remember { mutableStateOf(false) }
    // Starts on Number; tapping an input field switches it through onField.
    val activeField = remember { mutableStateOf(ActiveField.Number) }
    val displayEntries = remember { mutableStateListOf<UiEntry>() }
    // Kept apart from displayEntries: the action handler and the save action receive it, and the
    // screen does not sum the list.
    val totalAmount = remember { mutableStateOf(0) }
    val showKeywords = remember { mutableStateOf(false) }

    // The handlers are created anew on each recomposition; the input they work on lives in the
    // remembered states passed to them.
    val onDigit = DigitInputHandler(activeField, selectedKeyword, numberInput, newAmountExpected, amountDigits, editingReverse, reverseAmountDigits)
    val onAction = KeypadActionHandler(ctx, activeField, numberInput, editingReverse, reverseAmountDigits, amountDigits, isReverse, selectedKeyword, amountUseSlash, displayEntries, totalAmount, newAmountExpected)
    val onKeyword = KeywordSelected(selectedKeyword, isReverse, numberInput, activeField, amountDigits, reverseAmountDigits, editingReverse, amountUseSlash, newAmountExpected)
    val onField = ActiveFieldSelected(activeField)
    val hideKeywords = HideKeywords(showKeywords)

    // The save button builds SubmitEntriesAction inside its click lambda, so appState's date and
    // sales time are read at the moment of the tap, and then invokes it at once.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ဂဏန်းထိုး") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "နောက်သို့") }
                },
                actions = {
                    TextButton(onClick = {
                        SubmitEntriesAction(displayEntries, onSaveSubmission, appState.currentDateString, appState.currentTime, totalAmount)()
                    }) { Text("သိမ်းမည်", color = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF192A56), titleContentColor = Color.White, navigationIconContentColor = Color.White)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Entries are keyed by id, so ids must be unique within displayEntries; Compose
                // rejects duplicate keys in a lazy list.
                items(displayEntries, key = { it.id }) { e ->
                    Text("${e.numLabel} = ${e.amount}", fontSize = 18.sp, modifier = Modifier.padding(vertical = 2.dp))
                }
            }
            // The total shows as plain digits, without grouping.
            Text("စုစုပေါင်း: ${totalAmount.value}", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 4.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A reverse bet shows as " R" after the number, so "12" reversed reads "12 R". In
                // slash mode the suffix is left off, and the reverse amount appears after "/" in
                // the amount field instead.
                InputField("ဂဏန်း", numberInput.value + if (isReverse.value && !amountUseSlash.value) " R" else "",
                    activeField.value == ActiveField.Number, Modifier.weight(1f)) { onField(ActiveField.Number) }
                // With amountUseSlash set and amounts 500 and 300, this reads "500/300"; otherwise
                // it shows only the main amount.
                InputField("ထိုးကြေး", amountDigits.value + if (amountUseSlash.value) "/" + reverseAmountDigits.value else "",
                    activeField.value == ActiveField.Amount, Modifier.weight(1f)) { onField(ActiveField.Amount) }
            }
            Row(modifier = Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = ShowKeywordsToggle(showKeywords)) { Text("ပုံစံ") }
                Text(selectedKeyword.value ?: "", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
            }
            if (showKeywords.value) {
                // The 25 keywords fall into five rows of five equal-width buttons; picking one
                // applies it and closes the panel.
                KEYWORDS.chunked(5).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth()) {
                        row.forEach { kw ->
                            TextButton(onClick = { onKeyword(kw); hideKeywords() }, modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(2.dp)) { Text(kw, fontSize = 12.sp) }
                        }
                    }
                }
            }
            KEY_ROWS.forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    row.forEach { key ->
                        Button(onClick = { if (key[0].isDigit()) onDigit(key) else onAction(key) },
                            modifier = Modifier.weight(1f), contentPadding = PaddingValues(2.dp)) {
                            // Word keys such as DELETE and ENTER get 11 sp so they fit on one
                            // line; digits, "/", "R" and "OK" are two characters or fewer and stay
                            // at 20 sp.
                            Text(key, fontSize = if (key.length > 2) 11.sp else 20.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A tappable field box; the active field gets a 2 dp dark-blue border and the other a 1 dp grey
 * one.
 */
@Composable
private fun InputField(label: String, value: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .border(if (active) 2.dp else 1.dp, if (active) Color(0xFF192A56) else Color.Gray)
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        Text(label, fontSize = 12.sp, color = Color.Gray)
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
