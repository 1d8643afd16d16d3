/*
 * Lists brokers from BrokerStore with each one's recorded total for the date and sales time chosen
 * in SellerPrefs, and lets the user add brokers, open a broker's history or delete one.
 * BrokerListScreen keeps a Compose list seeded once from the store and mirrors every add or delete
 * into both the store and that list. A refreshKey counter is bumped on each change so the cached
 * totals are worked out again. BrokerRowCard draws one row and routes a tap to
 * BrokerHistoryActivity and a long press to an edit/delete menu.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SellerPrefs

class BrokerListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TopBarWrapper { BrokerListScreen() }
        }
    }
}

@Composable
fun BrokerListScreen() {
    // Load brokers from central store
    val brokers = remember { mutableStateListOf<String>().apply { addAll(BrokerStore.getBrokers()) } }
    val (newName, setNewName) = remember { mutableStateOf("") }

    val ctx = LocalContext.current

    var refreshKey by remember { mutableStateOf(0) }

    // Selected date/session from local prefs
    val selectedDate = SellerPrefs.getSelectedDate(ctx)
    val selectedTimeId = SellerPrefs.getCurrentSalesTimeId(ctx)

    // Compute totals for the selected date/session
    val brokerTotals = remember(brokers.toList(), selectedDate, selectedTimeId, refreshKey) {
        brokers.map { name ->
            val total = BrokerStore.getBrokerRecords(name)
                .filter { it.date == selectedDate && it.timeOfDay == selectedTimeId }
                .sumOf { it.total }
            name to total
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Add broker row
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("\u1012\u102d\u102f\u1004\u103a\u1005\u102c\u101b\u1004\u103a\u1038", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = newName,
                onValueChange = setNewName,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Broker name") }
            )

            Button(
                onClick = {
                    if (newName.isNotBlank()) {
                        // The name is trimmed before it is stored, and the local list skips a name
                        // it already holds, so the same name added twice shows one row.
                        val n = newName.trim()
                        BrokerStore.addBroker(n)
                        if (!brokers.contains(n)) brokers.add(n)
                        setNewName("")
                        // Bumping refreshKey recomputes the totals even when the names list is
                        // unchanged, as after a repeated add.
                        refreshKey++
                    }
                }
            ) {
                Text("Add")
            }
        }

        // Broker list
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows follow the order of the brokers list; index + 1 makes the shown numbering start
            // at 1.
            itemsIndexed(brokerTotals) { index, (name, total) ->
                BrokerRowCard(
                    index = index + 1,
                    name = name,
                    total = total,
                    onDelete = {
                        BrokerStore.deleteBroker(name)
                        brokers.remove(name)
                        refreshKey++
                    }
                )
            }
        }
    }
}

/**
 * One broker row showing its number, name and total. A tap opens that broker's history, and a long
 * press toggles a menu whose Delete item calls onDelete.
 */
@Composable
fun BrokerRowCard(index: Int, name: String, total: Int, onDelete: () -> Unit) {
    val context = LocalContext.current
    var menuExpanded by remember { mutableStateOf(false) }

    Card(
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(6.dp),
        modifier = Modifier.pointerInput(Unit) {
                // onTap passes the broker name under "broker_name" to BrokerHistoryActivity;
                // onLongPress flips the menu open or shut.
                detectTapGestures(
                    onTap = {
                        val intent = Intent(context, BrokerHistoryActivity::class.java)
                        intent.putExtra("broker_name", name)
                        context.startActivity(intent)
                    },
                    onLongPress = {
                        menuExpanded = !menuExpanded
                    }
                )
            }

        ) {
            Row(
                modifier = Modifier.padding(12.dp)
            ) {
                // padStart pads to two digits: 3 shows as "03", and 12 stays "12".
                Text(
                    text = index.toString().padStart(2, '0') + "  ",
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF1565C0) // blue for index
                )

                // Broker Name
                Text(
                    text = name,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )

                // Recorded Total
                Text(
                    text = "\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 ${"%,d".format(total)}",
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF2E7D32) // green for total
                )
            }

            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false }
            ) {
                // Edit only closes the menu and shows a toast naming the broker; no data is
                // changed.
                DropdownMenuItem(
                    text = { Text("Edit") },
                    onClick = {
                        menuExpanded = false
                        Toast.makeText(context, "Edit $name", Toast.LENGTH_SHORT).show()
                    }
                )
                // Delete closes the menu before calling onDelete, which removes the broker from
                // both the store and the screen's list.
                DropdownMenuItem(
                    text = { Text("Delete") },
                    onClick = {
                        menuExpanded = false
                        onDelete()
                    }
                )
            }


    }
}
