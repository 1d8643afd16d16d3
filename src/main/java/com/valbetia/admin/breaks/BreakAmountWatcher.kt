/*
 * Cleans what the user types in the break amount field, then writes the result to the shared state
 * and to SellerPrefs under the current sales time.
 */
package com.valbetia.admin.breaks

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.compose.runtime.MutableState
import com.valbetia.admin.store.SellerPrefs

internal class BreakAmountWatcher(
    private val context: Context,
    private val state: MutableState<String>
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val raw = s?.toString() ?: ""
        // Digits only, at most 8 of them
        val cleaned = raw.filter { it.isDigit() }.take(8)
        // When the text is unchanged, for example after a typed letter is filtered out, neither
        // state nor prefs are written.
        if (cleaned != readBreakText(state)) {
            writeBreakText(state, cleaned)
            val tid = SellerPrefs.getCurrentSalesTimeId(context)
            // Empty text stores 0; eight digits at most (99999999) always fit in an Int.
            SellerPrefs.setBreakAmount1ForTime(context, tid, cleaned.toIntOrNull() ?: 0)
        }
    }
    override fun afterTextChanged(s: Editable?) {}
}
