package com.valbetia.admin.breaks

import androidx.compose.runtime.MutableState

// The break amount text shown in the EditText, and the estimator's open flag.
internal fun readBreakText(state: MutableState<String>): String = state.value

internal fun writeBreakText(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun writeShowEstimator(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}
