package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

/**
 * Sets the field that receives keypad input.
 */
class ActiveFieldSelected(
    private val activeField: MutableState<ActiveField>
) : (ActiveField) -> Unit {
    override fun invoke(it: ActiveField) {
        // No check is made. Later keypad input goes to whichever field is passed.
        activeField.value = it
    }
}
