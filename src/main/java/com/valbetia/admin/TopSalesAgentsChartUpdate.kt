/*
 * Fills a BarChart from an ordered list of label-to-sales entries, or clears it and sets the
 * no-data text when the list is empty. Each entry becomes one bar at its list index, labelled on
 * the x axis with its key. Values go straight to Float, so 12.5 plots as 12.5.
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

internal class TopSalesAgentsChartUpdate(
    private val topSalesData: List<Map.Entry<String, Number>>
) : (BarChart) -> Unit {
    override fun invoke(barChart: BarChart) {
        if (topSalesData.isEmpty()) {
            barChart.clear()
            barChart.setNoDataText("စာရင်းမရှိပါ")
        } else {
            val entries = topSalesData.mapIndexed { index, entry ->
                BarEntry(index.toFloat(), entry.value.toFloat())
            }
            val dataSet = BarDataSet(entries, "Top Sales")
            // ARGB color ints
            val colors = listOf(
                4284922730.toInt(),
                4293874512.toInt(),
                4282557941.toInt(),
                4294953512.toInt(),
                4289415100.toInt()
            )
            // The Long literals become Ints that keep their 32-bit ARGB pattern. Bars take the
            // colors in index order and wrap after five, so bar index 5 gets the first color
            // again.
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
            val labels = topSalesData.map { it.key }
            xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
            // Tilted labels leave room for long keys under each bar.
            xAxis.setLabelRotationAngle(-45.0f)
            barChart.getAxisRight().setEnabled(false)
        }
        // invalidate runs on both branches so the chart redraws after being cleared or refilled.
        barChart.invalidate()
    }
}
