package com.valbetia.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Builds the read-only text field and menu for picking a sales time by its id in timeFilter.
 */
internal class TimeFilterDropdownContent(
    private val salesTimes: List<SalesTime>,
    private val timeDropdownExpanded: MutableState<Boolean>,
    private val timeFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // No match, including an id missing from salesTimes, falls back to "All".
        val selectedTime = salesTimes.find { it.id == timeFilter.value }
        val value = selectedTime?.name ?: "All"
        // menuAnchor() is only reachable inside the box scope, so the anchor is taken there before
        // widening.
        val modifier = with(scope) { Modifier.menuAnchor() }.fillMaxWidth()
        androidx.compose.material3.TextField(
            value = value,
            onValueChange = TimeFieldOnValueChange,
            readOnly = true,
            trailingIcon = TimeFieldTrailingIcon(timeDropdownExpanded),
            modifier = modifier
        )
        val expanded = timeDropdownExpanded.value
        // Keyed on the state object so one dismiss handler is kept across recompositions.
        val onDismissRequest = remember(timeDropdownExpanded) {
            TimeDropdownDismissRequest(timeDropdownExpanded)
        }
        val menuContent = TimeDropdownMenuContent(salesTimes, timeFilter, timeDropdownExpanded)
        scope.ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            content = menuContent
        )
    }
}
