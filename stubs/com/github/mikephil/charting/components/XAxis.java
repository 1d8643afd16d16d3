// Stands in for the chart library com.github.mikephil.charting (not served by any reachable registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** The x axis: its labels under the bars, how they are worded and how far they are tilted. */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { BOTTOM }

    private boolean drawGridLines = true;
    private IndexAxisValueFormatter valueFormatter;
    private float labelRotationAngle = 0f;

    /** Labels are drawn under the bars, the one position there is. */
    public void setPosition(XAxisPosition position) { }

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    /** Labels sit at whole indices, one under each bar, whatever the step. */
    public void setGranularity(float granularity) { }

    public void setValueFormatter(IndexAxisValueFormatter formatter) { valueFormatter = formatter; }

    public IndexAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setLabelRotationAngle(float angle) { labelRotationAngle = angle; }

    public float getLabelRotationAngle() { return labelRotationAngle; }
}
