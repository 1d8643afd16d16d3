/*
 * Click handler that opens the broker picker by setting the shared state flag when the row list
 * has entries. When the list is empty, it shows a short toast instead.
 */
package com.valbetia.admin.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class BrokerPickerClick(
    private val rightTableData: List<Pair<Triple<String, String, String>, Int>>,
    private val context: Context,
    private val showBrokerPicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // With an empty list the flag is left untouched, and this handler only ever sets it to
        // true, never back to false.
        if (rightTableData.isNotEmpty()) {
            showBrokerPicker.value = true
        } else {
            Toast.makeText(context, "\u1010\u1004\u103a\u101b\u1014\u103a \u1005\u102c\u101b\u1004\u103a\u1038\u1019\u101b\u103e\u102d\u1015\u102b", Toast.LENGTH_SHORT).show()
        }
    }
}
