/*
 * Builds the number-only EditText for the break amount, seeding it from the shared state text and
 * attaching a BreakAmountWatcher so edits flow back into that state.
 */
package com.valbetia.admin.breaks

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.compose.runtime.MutableState

internal class BreakAmountFactory(
    private val state: MutableState<String>
) : Function1<Context, EditText> {

    override fun invoke(c: Context): EditText {
        val et = EditText(c)
        et.inputType = InputType.TYPE_CLASS_NUMBER
        et.setText(readBreakText(state))
        // Places the cursor after the seeded text so typing continues at the end.
        et.setSelection(et.text.length)
        et.addTextChangedListener(BreakAmountWatcher(c, state))
        return et
    }
}
