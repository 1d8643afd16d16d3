/*
 * Builds a click callback that stores the captured number in selectedNumber.
 */
package com.valbetia.admin.ledger

import androidx.compose.runtime.MutableState

internal fun SelectNumberClick(number: String, selectedNumber: MutableState<String>) = { selectedNumber.value = number }
