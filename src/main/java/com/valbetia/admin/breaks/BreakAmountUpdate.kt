/*
 * Copies the shared break text into an existing EditText whenever the two differ, moving the
 * cursor to the end.
 */
package com.valbetia.admin.breaks

import android.widget.EditText
import androidx.compose.runtime.MutableState

internal class BreakAmountUpdate(
    private val state: MutableState<String>
) : Function1<EditText, Unit> {

    override fun invoke(et: EditText) {
        val cur = et.text?.toString() ?: ""
        // Skipping equal text avoids resetting the text and cursor on every call.
        if (cur != readBreakText(state)) {
            et.setText(readBreakText(state))
            et.setSelection(et.text?.length ?: 0)
        }
    }
}
