/*
 * Registers one lazy list item per profit row, taking content types from
 * ProfitRowDefaultContentType through ProfitRowContentType and drawing each item with
 * ProfitRowItemContent.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.lazy.LazyListScope

internal class ProfitRowsLazyContent(
    private val rows: List<Triple<String, Int, Int>>
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // run supplies a ProfitRowItemContent as the receiver that its LazyItemScope extension
        // invoke needs, and a new instance is made for each item.
        lazyColumn.items(
            count = rows.size,
            contentType = ProfitRowContentType(
                ProfitRowDefaultContentType,
                rows
            )
        ) { index ->
            ProfitRowItemContent(rows).run { invoke(index) }
        }
    }
}
