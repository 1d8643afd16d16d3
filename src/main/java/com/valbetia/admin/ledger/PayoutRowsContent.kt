/*
 * Builds the lazy-list body with one row per displayData entry, each drawn by WinningRowItem. The
 * content-type function returns null for every item, so all rows share one content type, and
 * tapping a row sets selectedNumber.
 */
package com.valbetia.admin.ledger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal fun PayoutRowsContent(
    displayData: List<Pair<String, Int>>,
    winningNumber: String,
    selectedNumber: MutableState<String>
): LazyListScope.() -> Unit = {
    items(
        displayData.size,
        contentType = ItemContentType({ _: Any -> null }, displayData),
        itemContent = WinningRowItem(displayData, winningNumber, selectedNumber)
    )
}
