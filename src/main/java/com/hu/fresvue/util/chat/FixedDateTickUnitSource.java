/*
 * Gives a JFreeChart date axis one fixed tick unit, so tick spacing never adapts to zoom. Every
 * lookup returns the same unit of interval minutes, labelled with TimeTool's date and time
 * pattern.
 */
package com.hu.fresvue.util.chat;

import com.hu.fresvue.util.TimeTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

public class FixedDateTickUnitSource implements TickUnitSource {
    private List<DateTickUnit> fixedUnits;

    public FixedDateTickUnitSource(Integer interval) {
        // The label pattern is read from TimeTool once, here. With interval 30, ticks fall every
        // 30 minutes whatever span is visible.
        fixedUnits = new ArrayList<>();
        // 只添加分钟级别的时间单位刻度
        fixedUnits.add(
            new DateTickUnit(DateTickUnitType.MINUTE, interval, 
                           new SimpleDateFormat(TimeTool.getDateFormat() + " " + TimeTool.getTimeFormat()))
        );
    }

    @Override
    public TickUnit getLargerTickUnit(TickUnit unit) {
        return fixedUnits.get(0);
    }

    @Override
    public TickUnit getCeilingTickUnit(TickUnit unit) {
        return fixedUnits.get(0);
    }

    @Override
    public TickUnit getCeilingTickUnit(double candidate) {
        return fixedUnits.get(0);
    }
}
