// Stands in for the chart library com.github.mikephil.charting (not served by any reachable registry).
package com.github.mikephil.charting.components;

/** A part of a chart (the right axis, the description, the legend) that can be switched off. */
public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
