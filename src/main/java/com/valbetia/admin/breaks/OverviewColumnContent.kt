/*
 * Lays out a column with a submit button, a brokers button and a total footer for the breaks
 * overview. Submit opens the broker picker by setting the shared showBrokerPicker flag only when
 * rightTableData has rows; HideBrokerPickerAction and SubmitBrokerAction set that flag back to
 * false. The brokers button forwards to onNavigateToBrokers, and the footer shows rightTotal. All
 * inputs are fixed vals, so showing new data needs a new instance.
 */
package com.valbetia.admin.breaks

import android.content.Context
import android.widget.Toast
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class OverviewColumnContent(
    private val rightTotal: Int,
    private val onNavigateToBrokers: () -> Unit,
    private val rightTableData: List<Pair<String, Int>>,
    private val context: Context,
    private val showBrokerPicker: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Submit and brokers buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1f inside the full-width row, so they split its width
                // equally with 8.dp between them.
                Button(
                    onClick = {
                        if (rightTableData.isNotEmpty()) {
                            // This only flips the flag; the picker itself appears wherever this
                            // state is observed.
                            showBrokerPicker.value = true
                        } else {
                            // With no rows there is nothing to send, so the picker stays closed
                            // and a short toast is shown instead.
                            Toast.makeText(context, "တင်ရန် စာရင်းမရှိသေးပါ", Toast.LENGTH_SHORT).show()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF66BB6A)
                    ),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text("တင်မည်")
                }
                Button(
                    onClick = { onNavigateToBrokers() },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFFFEE58)
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text("ဘရိုကာများ")
                }
            }
            // The 8.dp gap separates the footer from the buttons, and rightTotal is turned into
            // text for FooterRow.
            Spacer(modifier = Modifier.height(8.dp))
            // Total row at bottom
            FooterRow("စုစုပေါင်း", rightTotal.toString())
        }
    }
}
