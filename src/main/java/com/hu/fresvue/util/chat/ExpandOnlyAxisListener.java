/*
 * Keeps a NumberAxis inside a fixed base range by snapping it back whenever a change pushes either
 * bound outside that range.
 */
package com.hu.fresvue.util.chat;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.data.Range;

/**
 * 自定义监听器：坐标轴范围超出基础范围时，恢复为基础范围
 */
public class ExpandOnlyAxisListener implements AxisChangeListener {
    private double minRange;
    private double maxRange;
    private Range lastValidRange;

    public ExpandOnlyAxisListener(double minRange, double maxRange) {
        this.minRange = minRange;
        this.maxRange = maxRange;
        // Never updated, so every reset goes back to the full base range.
        this.lastValidRange = new Range(minRange, maxRange);
    }

    @Override
    public void axisChanged(AxisChangeEvent event) {
        NumberAxis axis = (NumberAxis) event.getAxis();
        Range currentRange = axis.getRange();
        
        // 范围超出允许的范围，恢复到基础范围
        if (currentRange.getLowerBound() < minRange || currentRange.getUpperBound() > maxRange) {
            // With a base of 0 to 100, a zoom to -10..110 resets to 0..100, while 20..80 is kept.
            // The event that the reset fires passes this check.
            axis.setRange(lastValidRange);
        }
    }
}
