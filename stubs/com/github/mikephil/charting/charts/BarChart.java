// Stands in for the chart library com.github.mikephil.charting (not served by any reachable registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.List;

/**
 * A bar chart view: one bar per entry, scaled to the largest value, its value above it and the x axis
 * formatter's label under it. With no entries it shows the no-data text.
 */
public class BarChart extends View {
    private BarData data;
    /**
     * MPAndroidChart's default no-data text is "No chart data available.", not this shorter text.
     */
    private String noDataText = "No chart data";
    private final XAxis xAxis = new XAxis();
    /**
     * The right axis, description and legend are never drawn in this stub, so switching them on or
     * off changes nothing, unlike MPAndroidChart, where each is drawn unless disabled.
     */
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) { super(context); }

    public BarData getData() { return data; }

    public void setData(BarData data) { this.data = data; }

    public XAxis getXAxis() { return xAxis; }

    public ComponentBase getAxisRight() { return axisRight; }

    public ComponentBase getDescription() { return description; }

    public ComponentBase getLegend() { return legend; }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) { noDataText = text; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        List<BarEntry> entries = data == null ? null : data.getDataSet().getEntries();
        if (entries == null || entries.isEmpty()) {
            paint.setColor(0xFF888888);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        BarDataSet set = data.getDataSet();
        float max = 0f;
        for (BarEntry e : entries) max = Math.max(max, e.getY());
        float top = 16 * dp;
        float bottom = getHeight() - 40 * dp;
        float slot = (float) getWidth() / entries.size();
        IndexAxisValueFormatter formatter = xAxis.getValueFormatter();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = slot * i + slot / 2f;
            float barTop = max > 0 ? bottom - (bottom - top) * e.getY() / max : bottom;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(cx, top, cx, bottom, paint);
            }
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - slot * 0.35f, barTop, cx + slot * 0.35f, bottom, paint);
            paint.setColor(set.getValueTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float v = e.getY();
            // Whole values are written without a decimal point; others use Java's float text.
            canvas.drawText(v == (long) v ? String.valueOf((long) v) : String.valueOf(v), cx, barTop - 4 * dp, paint);
            String label = formatter == null ? String.valueOf((long) e.getX()) : formatter.getFormattedValue(e.getX());
            float angle = xAxis.getLabelRotationAngle();
            paint.setColor(0xFF000000);
            paint.setTextAlign(angle == 0f ? Paint.Align.CENTER : Paint.Align.RIGHT);
            canvas.save();
            canvas.rotate(angle, cx, bottom + 16 * dp);
            canvas.drawText(label, cx, bottom + 16 * dp, paint);
            canvas.restore();
        }
        paint.setColor(0xFF000000);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
    }
}
