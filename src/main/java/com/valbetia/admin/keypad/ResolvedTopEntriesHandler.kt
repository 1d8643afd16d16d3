/*
 * Adds resolved top entries to the on-screen list and the running total, then returns the keypad
 * to a fresh number entry.
 */
package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.valbetia.admin.store.TopCloseNumberStore

class ResolvedTopEntriesHandler(
    private val displayEntries: SnapshotStateList<UiEntry>,
    private val totalAmountState: MutableState<Int>,
    private val numberInputState: MutableState<String>,
    private val newAmountExpectedState: MutableState<Boolean>,
    private val reverseAmountDigitsState: MutableState<String>,
    private val isReverseState: MutableState<Boolean>,
    private val activeFieldState: MutableState<ActiveField>,
    private val selectedKeywordState: MutableState<String?>,
    private val editingReverseState: MutableState<Boolean>,
    private val amountUseSlashState: MutableState<Boolean>
) : (List<TopCloseNumberStore.Entry>) -> Unit {
    override fun invoke(resolvedTop: List<TopCloseNumberStore.Entry>) {
        if (resolvedTop.isNotEmpty()) {
            resolvedTop.forEach { e ->
                displayEntries.add(UiEntry(e.number, e.amount, System.nanoTime() xor e.number.hashCode().toLong() xor e.amount.toLong()))
                totalAmountState.value = totalAmountState.value + e.amount
            }
        }
        // The reset runs even for an empty list. amountDigits is left as it is, because
        // newAmountExpected makes the next amount digit clear it. Focus returns to Number with no
        // keyword selected.
        numberInputState.value = ""
        newAmountExpectedState.value = true
        reverseAmountDigitsState.value = ""
        isReverseState.value = false
        activeFieldState.value = ActiveField.Number
        selectedKeywordState.value = null
        editingReverseState.value = false
        amountUseSlashState.value = false
    }
}
