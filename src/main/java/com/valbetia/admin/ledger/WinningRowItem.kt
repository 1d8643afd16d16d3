/*
 * Builds the item-content lambda for a lazy list of number/amount pairs. Each index draws a
 * full-width clickable row with the number and the amount in two equal-width centered columns.
 * Tapping a row writes its number into selectedNumber, and a row turns red only when its number
 * equals winningNumber and its amount is positive.
 */
package com.valbetia.admin.ledger

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The index comes from the lazy list and must lie within items. For example, number "7" with
 * amount 0 and winningNumber "7" stays uncolored, because the amount is not above zero.
 */
internal fun WinningRowItem(
    items: List<Pair<String, Int>>,
    winningNumber: String,
    selectedNumber: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val (number, amount) = item
    val isWinning = number == winningNumber && amount > 0

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp, horizontal = 4.dp)
            .clickable { selectedNumber.value = number },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With Color.Unspecified, rows that are not winning use the surrounding text color.
        Text(
            text = number,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = if (isWinning) Color.Red else Color.Unspecified,
            fontSize = 16.sp
        )
        Text(
            text = amount.toString(),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = if (isWinning) Color.Red else Color.Unspecified,
            fontSize = 16.sp
        )
    }
}
