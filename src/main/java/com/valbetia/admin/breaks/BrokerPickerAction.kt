/*
 * Sets the shared picker flag to true when rightTableData has any entry; an empty list leaves the
 * flag untouched and shows a short toast instead.
 */
package com.valbetia.admin.breaks

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun BrokerPickerAction(
    rightTableData: List<*>,
    context: Context,
    showBrokerPicker: MutableState<Boolean>
) {
    if (rightTableData.isNotEmpty()) {
        showBrokerPicker.value = true
    } else {
        Toast.makeText(context, "တင်ရန် စာရင်းမရှိပါ", Toast.LENGTH_SHORT).show()
    }
}
