// Stands in for the chart library com.github.mikephil.charting (not served by any reachable registry).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The entries of one series with their bar colours (used in turn) and the colour of the value texts. */
public class BarDataSet {
    private final List<BarEntry> entries;
    private List<Integer> colors = Collections.singletonList(0xFF4A90E2);
    private int valueTextColor = 0xFF000000;

    /** The label names the series in a legend, which this chart does not draw. */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public List<BarEntry> getEntries() { return entries; }

    public void setColor(int color) { colors = Collections.singletonList(color); }

    public void setColors(List<Integer> colors) { this.colors = new ArrayList<>(colors); }

    /** The colour of the bar at index i; the colours repeat when there are more bars than colours. */
    public int getColor(int i) { return colors.get(i % colors.size()); }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public int getValueTextColor() { return valueTextColor; }
}
