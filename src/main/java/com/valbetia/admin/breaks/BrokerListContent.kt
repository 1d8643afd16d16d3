/*
 * Fills a lazy list with one full-width clickable text row per broker name. Each row's click goes
 * to a BrokerRowClick built from that name plus the shared app state, aggregated break rows, break
 * amount, context and both mutable states, so picking a broker can act on them.
 */
package com.valbetia.admin.breaks

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valbetia.admin.ledger.AppState

internal class BrokerListContent(
    private val brokerNames: List<String>,
    private val appState: AppState,
    private val aggregated: List<BreakRateLookup.BreakRow>,
    private val breakAmount: Int,
    private val context: Context,
    private val refreshVersionState: MutableState<Int>,
    private val showBrokerPickerState: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // With a null key, rows are identified by position. The content type function returns null
        // for every name, so all rows share one content type. Each composition of a row builds a
        // new BrokerRowClick.
        scope.items(
            count = brokerNames.size,
            key = null,
            contentType = ItemContentTypeAt({ null }, brokerNames),
            itemContent = { index ->
                val name = brokerNames[index]
                val onClick = BrokerRowClick(
                    appState,
                    name,
                    aggregated,
                    breakAmount,
                    context,
                    refreshVersionState,
                    showBrokerPickerState
                )
                Text(
                    text = name,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
                        .padding(vertical = 12.dp)
                )
            }
        )
    }

}
