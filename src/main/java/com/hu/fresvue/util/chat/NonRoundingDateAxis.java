/*
 * A date axis that can stop JFreeChart from snapping tick dates to unit boundaries. When rounding
 * is disabled, both standard-date lookups return the date they are given, so ticks start at the
 * axis's own start rather than at the previous whole unit. Otherwise DateAxis behaviour is kept.
 */
package com.hu.fresvue.util.chat;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

public class NonRoundingDateAxis extends DateAxis {

    /**
     * False by default, so the axis behaves like a plain DateAxis until setDisableRounding(true)
     * is called.
     */
    private boolean disableRounding = false;

    public NonRoundingDateAxis(String label) {
        super(label);
    }

    public void setDisableRounding(boolean disableRounding) {
        this.disableRounding = disableRounding;
    }

    @Override
    protected Date previousStandardDate(Date date, DateTickUnit unit) {
        if (disableRounding) {
            return date; // 直接返回原始日期，不进行圆整
        }
        return super.previousStandardDate(date, unit);
    }

    @Override
    protected Date nextStandardDate(Date date, DateTickUnit unit) {
        if (disableRounding) {
            return date; // 直接返回原始日期，不进行圆整
        }
        return super.nextStandardDate(date, unit);
    }

    /**
     * Builds two ticks, one at the lower bound and one at the upper bound, using the override
     * format or else the default date-time format. It returns an empty list when getRange gives
     * null.
     */
    private List createNonRoundingTicks(Graphics2D g2, 
                                       Rectangle2D dataArea,
                                       Rectangle2D edge) {
        List ticks = new ArrayList();
        
        // 获取数据范围
        Range range = getRange();
        if (range == null) {
            return ticks;
        }

        Date start = new Date((long) range.getLowerBound());
        Date end = new Date((long) range.getUpperBound());
        
        // 获取日期格式
        DateFormat dateFormat = getDateFormatOverride();
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateTimeInstance();
        }

        // 简单的实现：只显示开始和结束时间的刻度
        ticks.add(new DateTick(start, dateFormat.format(start), 
                              TextAnchor.CENTER, TextAnchor.CENTER, 0));
        ticks.add(new DateTick(end, dateFormat.format(end), 
                              TextAnchor.CENTER, TextAnchor.CENTER, 0));

        return ticks;
    }
}
