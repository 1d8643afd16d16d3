/*
 * Renders the anchor field and menu of an exposed dropdown that sets a sales-time filter. The
 * field shows the name of the sales time whose id equals timeFilter, or "All" when the filter is
 * null or matches none. The menu lists every sales time. Choosing one writes its id into
 * timeFilter and closes the menu, while dismissing outside the menu only closes it. Expansion
 * state is shared with the enclosing box, which toggles it when the anchor is tapped.
 */
package com.valbetia.admin.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.valbetia.admin.SalesTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.TimeDropdownContent(
    salesTimes: List<SalesTime>,
    timeDropdownExpanded: MutableState<Boolean>,
    timeFilter: MutableState<String?>
) {
    // Falls back to "All" when no sales time matches the current filter
    val selectedTime = salesTimes.firstOrNull { it.id == timeFilter.value }
    // If several sales times share an id, firstOrNull picks the earliest in list order, so that
    // name is shown.
    val timeDisplay = selectedTime?.name ?: "All"

    // menuAnchor links this field to the enclosing box, so taps on it toggle expansion and the
    // menu is positioned against it.
    TextField(
        value = timeDisplay,
        onValueChange = TimeFieldValueChange,
        readOnly = true,
        modifier = Modifier.menuAnchor().fillMaxWidth(),
        trailingIcon = {
            TimeDropdownTrailingIcon(timeDropdownExpanded)
        }
    )

    // ExposedDropdownMenu is a member of ExposedDropdownMenuBoxScope, which is why this composable
    // is declared as an extension on that scope.
    ExposedDropdownMenu(
        expanded = timeDropdownExpanded.value,
        onDismissRequest = remember(timeDropdownExpanded) { TimeDropdownDismiss(timeDropdownExpanded) },
        content = {
            TimeDropdownItems(
                salesTimes = salesTimes,
                timeFilter = timeFilter,
                timeDropdownExpanded = timeDropdownExpanded
            )
        }
    )
}

// The field is read-only: typed text is ignored, only the menu changes the filter.
internal val TimeFieldValueChange: (String) -> Unit = {}

/**
 * Built once per state holder through remember above; unlike an item click, it leaves timeFilter
 * unchanged.
 */
internal fun TimeDropdownDismiss(timeDropdownExpanded: MutableState<Boolean>) = { timeDropdownExpanded.value = false }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TimeDropdownTrailingIcon(timeDropdownExpanded: MutableState<Boolean>) =
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = timeDropdownExpanded.value)

// Picking a sales time sets the filter to its id and closes the menu.
@Composable
internal fun TimeDropdownItems(salesTimes: List<SalesTime>, timeFilter: MutableState<String?>, timeDropdownExpanded: MutableState<Boolean>) =
    salesTimes.forEach { st ->
        DropdownMenuItem(text = { Text(st.name) }, onClick = { timeFilter.value = st.id; timeDropdownExpanded.value = false })
    }
