// Stands in for the chart library com.github.mikephil.charting (not served by any reachable registry).
package com.github.mikephil.charting.data;

/** What a BarChart shows: one data set. */
public class BarData {
    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) { this.dataSet = dataSet; }

    public BarDataSet getDataSet() { return dataSet; }
}
