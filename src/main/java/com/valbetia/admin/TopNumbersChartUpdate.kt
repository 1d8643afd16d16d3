/*
 * Fills a BarChart from an ordered list of label-to-count entries, or clears it and sets the
 * no-data text when the list is empty. Each entry becomes one bar at an x equal to its list index.
 * The x axis maps those indexes back to the entry keys, so bar order follows list order.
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

internal class TopNumbersChartUpdate(
    private val aggregatedData: List<Map.Entry<String, Number>>
) : (BarChart) -> Unit {
    override fun invoke(barChart: BarChart) {
        if (aggregatedData.isEmpty()) {
            barChart.clear()
            barChart.setNoDataText("စာရင်းမရှိပါ")
        } else {
            // Values are truncated to Int before becoming Float, so 3.7 plots as 3, and values
            // outside Int range lose their size.
            val entries = aggregatedData.mapIndexed { index, entry ->
                BarEntry(index.toFloat(), entry.value.toInt().toFloat())
            }
            val dataSet = BarDataSet(entries, "Most Played")
            val barColor = Color(4284922730).toArgb()
            dataSet.setColor(barColor)
            val barData = BarData(dataSet)
            barChart.setData(barData)
            barChart.getDescription().setEnabled(false)
            barChart.getLegend().setEnabled(false)
            val xAxis = barChart.getXAxis()
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            // A granularity of 1 keeps the axis at whole indexes, so each bar gets at most one key
            // label.
            xAxis.setGranularity(1.0f)
            val labels = aggregatedData.map { it.key }
            xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
            barChart.getAxisRight().setEnabled(false)
        }
        // invalidate runs on both branches so the cleared or refilled chart is redrawn.
        barChart.invalidate()
    }
}
