/*
 * Lays out a column of totals: two rows built by FooterRow for the total and the net after
 * commission, then a bordered row with a profit or loss figure. Which case is shown is decided by
 * comparing netAfterCommission with payout, not by the sign of profitLoss.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

@Composable
internal fun OverviewFooterContent(
    totalAmount: Int,
    netAfterCommission: Int,
    payout: Int,
    profitLoss: Int
) {
    // Strips Latin and Myanmar separators from the number text
    fun formatInt(n: Int): String {
        return n.toString().replace(",", "").replace("၊", "")
    }

    Column {
        FooterRow(
            "စုစုပေါင်း",
            formatInt(totalAmount)
        )
        FooterRow(
            "ကော်နုတ်ပီး",
            formatInt(netAfterCommission)
        )
        // Only strictly below counts as a loss, so net 500 with payout 500 takes the second label
        // and color.
        val isLoss = netAfterCommission < payout
        val profitLossLabel = if (isLoss) "အရှုံး" else "အမြတ်"
        val profitLossColor = if (isLoss) Color(0xFFD32F2F) else Color(0xFF2E7D32)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color.Black)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            // Equal weights split the row in half, with the label on the left and the value
            // aligned to the end.
            Text(
                text = profitLossLabel,
                modifier = Modifier.weight(1f),
                color = profitLossColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // abs drops the sign, so profitLoss -300 prints 300, and only the label and color show
            // the direction.
            Text(
                text = formatInt(abs(profitLoss)),
                modifier = Modifier.weight(1f),
                color = profitLossColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
        }
    }
}
