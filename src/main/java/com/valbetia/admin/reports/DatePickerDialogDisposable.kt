/*
 * Adapts a DatePickerDialog into a DisposableEffect result, so leaving the effect dismisses the
 * dialog.
 */
package com.valbetia.admin.reports

import android.app.DatePickerDialog
import androidx.compose.runtime.DisposableEffectResult

class DatePickerDialogDisposable(
    private val datePickerDialog: DatePickerDialog
) : DisposableEffectResult {

    override fun dispose() = datePickerDialog.dismiss()
}
