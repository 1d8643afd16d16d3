/*
 * Lays out a filter card: a row of two equal-width buttons that ask for start and end date
 * pickers, followed by an exposed dropdown for choosing a sales time. The caller owns every
 * MutableState. The buttons only set their show flags to true, and the dropdown's expansion and
 * filter value are written through TimeDropdownContent. The button labels read startDate and
 * endDate on each recomposition and reformat them for display. Click and expand lambdas come from
 * small factory functions wrapped in remember keyed on the state holder, so one lambda instance is
 * reused until a different holder is passed.
 */
package com.valbetia.admin.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valbetia.admin.SalesTime
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColumnScope.CalculatorScreenCardContent(
    timeDropdownExpanded: MutableState<Boolean>,
    showStartDatePicker: MutableState<Boolean>,
    showEndDatePicker: MutableState<Boolean>,
    startDate: MutableState<String?>,
    endDate: MutableState<String?>,
    salesTimes: List<SalesTime>,
    timeFilter: MutableState<String?>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons carry weight(1f), so they split the row's width evenly after the 8dp
            // gap.
            OutlinedButton(
                onClick = remember(showStartDatePicker) { StartDateButtonClick(showStartDatePicker) },
                modifier = Modifier.weight(1f)
            ) {
                StartDateButtonLabel(startDate)
            }
            OutlinedButton(
                onClick = remember(showEndDatePicker) { EndDateButtonClick(showEndDatePicker) },
                modifier = Modifier.weight(1f)
            ) {
                EndDateButtonLabel(endDate)
            }
        }

        ExposedDropdownMenuBox(
            expanded = timeDropdownExpanded.value,
            onExpandedChange = remember(timeDropdownExpanded) { TimeDropdownExpandedChange(timeDropdownExpanded) }
        ) {
            TimeDropdownContent(
                salesTimes = salesTimes,
                timeDropdownExpanded = timeDropdownExpanded,
                timeFilter = timeFilter
            )
        }
    }
}

/**
 * Returns a lambda instead of acting at once; it only raises the flag, and whoever reads
 * showStartDatePicker decides when the picker is shown and hidden.
 */
internal fun StartDateButtonClick(showStartDatePicker: MutableState<Boolean>) = { showStartDatePicker.value = true }

internal fun EndDateButtonClick(showEndDatePicker: MutableState<Boolean>) = { showEndDatePicker.value = true }

/**
 * Mirrors whatever expansion the menu box requests, so tapping the anchor flips the menu from
 * closed to open and back.
 */
internal fun TimeDropdownExpandedChange(timeDropdownExpanded: MutableState<Boolean>) = { it: Boolean -> timeDropdownExpanded.value = it }

// The dates are held as yyyy-MM-dd and shown as in CalculatorScreen; no date yet shows the label alone.
@Composable
internal fun StartDateButtonLabel(startDate: MutableState<String?>) =
    Text("စဦးရက် - ${startDate.value?.let { LocalDate.parse(it).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")) } ?: ""}")

/**
 * Like the start label, this parses with LocalDate.parse, which throws DateTimeParseException if
 * the stored string is not in ISO yyyy-MM-dd form; the month name in dd-MMM-yyyy follows the
 * default locale.
 */
@Composable
internal fun EndDateButtonLabel(endDate: MutableState<String?>) =
    Text("အဆုံးရက် - ${endDate.value?.let { LocalDate.parse(it).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")) } ?: ""}")
