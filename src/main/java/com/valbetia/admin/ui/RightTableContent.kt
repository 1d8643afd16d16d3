/*
 * Composable content that renders a totals footer and two action buttons under the right-hand
 * table. The footer shows the sum of the integer in each row pair. The first button opens the
 * broker picker through BrokerPickerClick, using the shared MutableState flag. The second button
 * calls the navigation callback through NavigateToBrokersClick.
 */
package com.valbetia.admin.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.breaks.FooterRow

private class RightTableContent(
    private val rightTableData: List<Pair<Triple<String, String, String>, Int>>,
    private val onNavigateToBrokers: () -> Unit,
    private val context: Context,
    private val showBrokerPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Adds the Int of each pair and ignores the string triple; for example, rows holding 3 and
        // 5 give 8, and an empty list gives 0.
        val rightTotal = rightTableData.sumOf { it.second }
        Column {
            FooterRow("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038", rightTotal.toString())
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = BrokerPickerClick(rightTableData, context, showBrokerPicker),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF66BB6A)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text("တင်ရန်", fontWeight = FontWeight.Bold)
                }
                Button(
                    onClick = remember(onNavigateToBrokers) { NavigateToBrokersClick(onNavigateToBrokers) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFEE58)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text("ဘိုကား", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
