/*
 * Callable that closes the broker picker by setting the shared flag to false.
 */
package com.valbetia.admin.breaks

import androidx.compose.runtime.MutableState

class HideBrokerPickerAction(
    private val showBrokerPicker: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        showBrokerPicker.value = false
    }
}
