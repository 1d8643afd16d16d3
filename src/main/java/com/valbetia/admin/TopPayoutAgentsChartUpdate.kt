/*
 * Fills a BarChart from an ordered list of label-to-payout entries, or clears it and sets the
 * no-data text when the list is empty. Each entry becomes one bar at an x equal to its index, and
 * the x axis formatter labels that bar with the entry's key. Values go straight to Float without
 * Int truncation, so fractional payouts keep their size.
 */
package com.valbetia.admin

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

internal class TopPayoutAgentsChartUpdate(
    private val topPayoutData: List<Map.Entry<String, Number>>
) : (BarChart) -> Unit {
    override fun invoke(barChart: BarChart) {
        if (topPayoutData.isEmpty()) {
            barChart.clear()
            barChart.setNoDataText("\u1011\u103d\u1000\u103a\u1002\u100f\u1014\u103a\u1038\u1019\u101b\u103e\u102d\u1015\u102b \u101e\u102d\u102f\u1037\u1019\u101f\u102f\u1010\u103a \u1005\u102c\u101b\u1004\u103a\u1038\u1019\u101b\u103e\u102d\u1015\u102b")
        } else {
            val entries = topPayoutData.mapIndexed { index, entry ->
                BarEntry(index.toFloat(), entry.value.toFloat())
            }
            val dataSet = BarDataSet(entries, "Top Payouts")
            // ARGB color ints
            val colors = listOf(
                4293227379.toInt(),
                4294948685.toInt(),
                4293943954.toInt(),
                4290406600.toInt(),
                4287985101.toInt()
            )
            // toInt on these Long literals keeps their low 32 bits, so each ARGB pattern survives
            // as a negative Int. The data set cycles through the five colors, so a sixth bar
            // reuses the first color.
            dataSet.setColors(colors)
            dataSet.setValueTextColor(Color.Black.toArgb())
            val barData = BarData(dataSet)
            barChart.setData(barData)
            barChart.getDescription().setEnabled(false)
            barChart.getLegend().setEnabled(false)
            val xAxis = barChart.getXAxis()
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setGranularity(1.0f)
            val labels = topPayoutData.map { it.key }
            xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
            // Rotating the labels by -45 degrees gives long keys more room than horizontal text
            // would under narrow bars.
            xAxis.setLabelRotationAngle(-45.0f)
            barChart.getAxisRight().setEnabled(false)
        }
        // The redraw happens after either branch, so an emptied list also replaces any bars still
        // shown.
        barChart.invalidate()
    }
}
