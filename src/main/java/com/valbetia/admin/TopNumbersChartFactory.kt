/*
 * Builds an empty BarChart for the given Context; TopNumbersChartUpdate later fills it or clears
 * it.
 */
package com.valbetia.admin

import android.content.Context

import com.github.mikephil.charting.charts.BarChart

internal class TopNumbersChartFactory() : (Context) -> BarChart {
    override fun invoke(it: Context): BarChart {
        return BarChart(it)
    }
}
