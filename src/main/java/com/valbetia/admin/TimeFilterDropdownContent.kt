/*
 * Draws the time-filter field and its dropdown inside an exposed dropdown menu box, sharing two
 * MutableStates with the caller. The read-only TextField shows the name of the sales time whose id
 * equals the filter value, and its trailing icon follows the expanded flag. Picking a menu item
 * writes that item's id into the filter and collapses the menu, and a dismiss request also
 * collapses it. Nothing here sets the flag to true, so opening the menu is left to the enclosing
 * box's handling of the shared flag.
 */
package com.valbetia.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class TimeFilterDropdownContent(
    private val salesTimes: List<SalesTime>,
    private val timeDropdownExpanded: MutableState<Boolean>,
    private val timeFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        val selectedTime = salesTimes.find { it.id == timeFilter.value }
        // When no sales time has the filter's id, for example an empty id or an empty list, the
        // field shows "All"; with duplicate ids, find takes the first match.
        val value = selectedTime?.name ?: "All"
        // menuAnchor is only reachable through the box scope receiver, and it anchors the menu's
        // position to this field.
        val modifier = with(scope) { Modifier.menuAnchor() }.fillMaxWidth()
        TextField(
            value = value,
            onValueChange = TimeFieldOnValueChange,
            readOnly = true,
            trailingIcon = TimeFieldTrailingIcon(timeDropdownExpanded),
            modifier = modifier
        )
        val expanded = timeDropdownExpanded.value
        // Keying remember on the state object keeps the same dismiss lambda across recompositions
        // unless a different MutableState is passed in.
        val onDismissRequest = remember(timeDropdownExpanded) {
            TimeDropdownDismissRequest(timeDropdownExpanded)
        }
        // The menu content is rebuilt on each recomposition, so it always lists the current
        // salesTimes.
        val menuContent = TimeDropdownMenuContent(salesTimes, timeFilter, timeDropdownExpanded)
        scope.ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            content = menuContent
        )
    }
}

// The field is read-only: typed text is ignored, only the menu changes the filter.
internal val TimeFieldOnValueChange: (String) -> Unit = {}

@OptIn(ExperimentalMaterial3Api::class)
internal fun TimeFieldTrailingIcon(timeDropdownExpanded: MutableState<Boolean>): @Composable () -> Unit =
    { ExposedDropdownMenuDefaults.TrailingIcon(expanded = timeDropdownExpanded.value) }

internal fun TimeDropdownDismissRequest(timeDropdownExpanded: MutableState<Boolean>) = { timeDropdownExpanded.value = false }

// Picking a sales time sets the filter to its id and closes the menu.
internal fun TimeDropdownMenuContent(
    salesTimes: List<SalesTime>,
    timeFilter: MutableState<String>,
    timeDropdownExpanded: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit = {
    salesTimes.forEach { st ->
        DropdownMenuItem(text = { Text(st.name) }, onClick = { timeFilter.value = st.id; timeDropdownExpanded.value = false })
    }
}
