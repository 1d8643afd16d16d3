/*
 * Supplies three top-bar text buttons: one flips showEstimator, one shares a plain-text summary
 * through the system chooser, and one flips sortByAmount. The summary is built at click time from
 * the totalAmount and filteredData captured at the last composition, so it matches what was on
 * screen then.
 */
package com.valbetia.admin.ledger

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.PayoutScreenTopBarActions(
    showEstimator: MutableState<Boolean>,
    sortByAmount: MutableState<Boolean>,
    context: Context,
    filteredData: List<Pair<String, Int>>,
    totalAmount: Int
) {
    TextButton(onClick = { showEstimator.value = !showEstimator.value }) {
        Text("Hint", color = Color.White)
    }
    TextButton(onClick = {
        val text = buildList {
            add("Shop: Sample Store")
            add("Total Amount: $totalAmount")
            add("Top 3 Numbers:")
            // Uses the first three entries in filteredData's current order, or fewer if the list
            // is shorter; nothing is sorted here.
            filteredData.take(3).forEach { add("${it.first} – Rs${it.second}") }
        }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(intent, "Share Summary")
        // The chooser is the intent started, so it carries the new-task flag outside an Activity.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }) {
        Text("Share", color = Color.White)
    }
    TextButton(onClick = { sortByAmount.value = !sortByAmount.value }) {
        Text("Sort", color = Color.White)
    }
}
