/*
 * Draws one full-width row with a black 1 dp border, a bold label on the left and a bold value on
 * the right.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.border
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

// A bordered label/value row, the look of OverviewFooterContent's profit row.
@Composable
internal fun FooterRow(label: String, value: String) {
    // Padding comes after the border, so the border sits at the row's edge and the insets fall
    // inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color.Black)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        // Both texts take weight 1f, so each gets half the width and a long value wraps within its
        // own half.
        Text(text = label, modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
    }
}
