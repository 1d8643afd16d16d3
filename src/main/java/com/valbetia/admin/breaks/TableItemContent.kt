/*
 * Produces the item lambda a lazy list calls with each row index, reading the (number, amount)
 * pair at that index and drawing it as one bordered row. The index must lie within items, or the
 * lookup throws. A row counts as winning only when winNum is non-null, the number is non-blank and
 * the two strings match exactly, and its text then turns red and bold. compactEqualsFormat picks
 * either a single joined cell or two centered columns.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.border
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
import androidx.compose.ui.unit.sp

// Item content for the overview table; the winning number is highlighted.
internal fun tableItemContent(
    items: List<Pair<String, Int?>>,
    winNum: String?,
    compactEqualsFormat: Boolean
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (num, amt) = items[index]
    val isWin = winNum != null && num.isNotBlank() && num == winNum
    if (compactEqualsFormat) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(0.5.dp, Color.Gray),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A row like ("12", 300) shows "12 = 300", while a blank number or a null amount
            // leaves the cell empty rather than printing half a pair.
            val text = if (num.isNotBlank() && amt != null) "$num = $amt" else ""
            // As the only weighted child, weight 2f still takes the whole row width, and
            // Color.Unspecified lets non-winning text fall back to the surrounding text style
            // color.
            Text(
                text = text,
                modifier = Modifier
                    .weight(2f)
                    .padding(8.dp),
                color = if (isWin) Color(0xFFD32F2F) else Color.Unspecified,
                fontSize = 14.sp,
                fontWeight = if (isWin) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Start
            )
        }
    } else {
        // Both cells carry weight 1f, so the number and the amount each get half of the row width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(0.5.dp, Color.Gray),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = num,
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                color = if (isWin) Color(0xFFD32F2F) else Color.Unspecified,
                fontSize = 14.sp,
                fontWeight = if (isWin) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center
            )
            // A null amount prints as an empty cell while the number still shows, unlike the
            // compact form, which blanks the whole row.
            Text(
                text = amt?.toString() ?: "",
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                color = if (isWin) Color(0xFFD32F2F) else Color.Unspecified,
                fontSize = 14.sp,
                fontWeight = if (isWin) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
    }
}
