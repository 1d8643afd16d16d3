package com.valbetia.admin.ledger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * WinningRowItem reports a tap by writing the row's number into its state; this state hands the tap
 * on to onTap instead.
 */
private class TapState(private val onTap: () -> Unit) : MutableState<String> {
    override var value: String = ""
        set(v) { onTap() }
    override fun component1() = value
    override fun component2(): (String) -> Unit = { value = it }
}

// One payout row in WinningRowItem's look; a tap calls onClick.
@Composable
internal fun LazyItemScope.PayoutRow(item: Pair<String, Int>, onClick: () -> Unit) =
    WinningRowItem(listOf(item), "", TapState(onClick))(this, 0)

// One customer's stake on the chosen number, in the same look.
@Composable
internal fun LazyItemScope.NumberDetailRow(name: String, amount: Int) =
    WinningRowItem(listOf(name to amount), "", TapState {})(this, 0)
