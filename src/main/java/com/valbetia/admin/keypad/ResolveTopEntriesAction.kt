/*
 * Bridges close-number entries to the top-number resolver. Each entry's number and amount are
 * copied into a TopCloseNumberStore.Entry, and that list goes with a Context to
 * TopCloseNumberStore.resolveEntries. A ResolvedTopEntriesHandler is passed along with it, holding
 * the same display list and keypad states; when invoked with a resolved list, it appends those
 * entries and resets the keypad.
 */
package com.valbetia.admin.keypad

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.TopCloseNumberStore

class ResolveTopEntriesAction(
    private val ctx: Context,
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
) : (List<CloseNumberStore.Entry>) -> Unit {
    override fun invoke(list: List<CloseNumberStore.Entry>) {
        // Only number and amount carry over, and an empty input gives an empty list.
        val raw = list.map { TopCloseNumberStore.Entry(it.number, it.amount) }
        TopCloseNumberStore.resolveEntries(
            ctx,
            raw,
            ResolvedTopEntriesHandler(
                displayEntries,
                totalAmountState,
                numberInputState,
                newAmountExpectedState,
                reverseAmountDigitsState,
                isReverseState,
                activeFieldState,
                selectedKeywordState,
                editingReverseState,
                amountUseSlashState
            )
        )
    }
}
