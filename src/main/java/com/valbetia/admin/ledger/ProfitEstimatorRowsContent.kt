/*
 * Renders a list of triples as rows in a lazy list, each row showing a label, an integer amount
 * and a signed, colour-coded profit in three equal-width centred columns. The class is itself a
 * function of LazyListScope, so an instance can be passed wherever such a content function is
 * expected.
 */
package com.valbetia.admin.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProfitEstimatorRowsContent(
    private val rows: List<Triple<String, Int, Int>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Emits one item per triple with no key, so items are identified by position; the triple
        // is destructured in order as label, amount and profit.
        lazyColumn.items(rows) { (num, amt, profit) ->
            val profitColor = when {
                // Positive profit is blue and negative is red; zero keeps Color.Unspecified, so
                // Text uses its default colour.
                profit > 0 -> Color(0xFF2962FF)
                profit < 0 -> Color(0xFFD32F2F)
                else -> Color.Unspecified
            }
            // Only positive values get an explicit plus, because negative numbers already print
            // their minus: 150 shows "+150", -20 shows "-20", and 0 shows "0".
            val sign = if (profit > 0) "+" else ""
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each of the three Texts has weight 1f, so the row's width is split equally among
                // them.
                Text(
                    text = num,
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = amt.toString(),
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "$sign$profit",
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    color = profitColor,
                )
            }
        }
    }
}
