/*
 * Dismisses the wrapped date picker dialog when the Compose effect that returns this result is
 * disposed.
 */
package com.valbetia.admin

import android.app.DatePickerDialog

import androidx.compose.runtime.DisposableEffectResult

internal class DatePickerDisposableEffect(
    private val datePickerDialog: DatePickerDialog
) : DisposableEffectResult {
    override fun dispose() {
        datePickerDialog.dismiss()
    }
}
