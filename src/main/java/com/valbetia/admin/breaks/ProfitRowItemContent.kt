/*
 * Draws one profit row as three equal-width centred columns: the number label, the formatted
 * amount, and a signed, coloured adjustment.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class ProfitRowItemContent(
    private val items: List<Triple<String, Int, Int>>
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Each triple holds num, then amt, then adj.
        val (num, amt, adj) = items[index]
        // Positive adjustments are green and negative ones red; zero keeps the default colour.
        val adjColor = if (adj > 0) Color(0xFF2E7D32) else if (adj < 0) Color(0xFFD32F2F) else Color.Unspecified
        // The sign is written separately from the magnitude, so -1500 becomes "- " followed by the
        // formatted 1500, and 0 shows with "+ ".
        val adjText = if (adj >= 0) "+ ${adj.fmtInt()}" else "- ${(-adj).fmtInt()}"
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Equal weights give each of the three texts a third of the row width.
            Text(num, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            Text(amt.fmtInt(), modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            Text(adjText, modifier = Modifier.weight(1f), textAlign = TextAlign.Center, color = adjColor, fontWeight = FontWeight.Bold)
        }
    }
}
