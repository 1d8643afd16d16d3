/*
 * Builds a text-change callback that writes each new string into numberFilter.
 */
package com.valbetia.admin.ledger

import androidx.compose.runtime.MutableState

internal fun NumberFilterChange(numberFilter: MutableState<String>) = { it: String -> numberFilter.value = it }
