/*
 * Sends the displayed entries as number-label and amount pairs to the commit callback, together
 * with the stored total, the date and the sales time id. Nothing is sent when the list is empty.
 */
package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class SubmitEntriesAction(
    private val displayEntries: SnapshotStateList<UiEntry>,
    private val onCommitSubmission: (List<Pair<String, Int>>, Int, String, String) -> Unit,
    private val date: String,
    private val currentSalesTimeId: String,
    private val totalAmountState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (displayEntries.isNotEmpty()) {
            val pairs = displayEntries.map { it.numLabel to it.amount }
            // The total is read from totalAmountState rather than summed over the pairs.
            onCommitSubmission(pairs, totalAmountState.value, date, currentSalesTimeId)
        }
    }
}
