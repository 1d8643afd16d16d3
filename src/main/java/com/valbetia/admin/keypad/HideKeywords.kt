/*
 * Always writes false rather than toggling, so repeated calls leave the keyword list hidden.
 */
package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

/**
 * Hides the keyword list.
 */
class HideKeywords(
    private val showKeywords: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showKeywords.value = false
    }
}
