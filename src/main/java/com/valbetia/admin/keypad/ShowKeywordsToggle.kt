package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

/**
 * Toggles the visibility of the keyword list.
 */
class ShowKeywordsToggle(
    private val showKeywords: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips the current value, so two calls restore the original visibility.
        showKeywords.value = !showKeywords.value
    }
}
