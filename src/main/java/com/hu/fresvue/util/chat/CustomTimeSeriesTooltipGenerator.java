/*
 * Builds tooltip text for XY chart points. A TimeSeriesCollection gets HTML with the series name,
 * the start of the item's time period and the value, and any other dataset gets a plain label with
 * the raw Y value.
 */
package com.hu.fresvue.util.chat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class CustomTimeSeriesTooltipGenerator implements XYToolTipGenerator {
    /**
     * 生成提示文本（包含时间信息）
     */
    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        // 将 XYDataset 转换为 TimeSeriesCollection 以获取时间信息
        if (dataset instanceof TimeSeriesCollection) {
            TimeSeriesCollection timeDataset = (TimeSeriesCollection) dataset;
            TimeSeries timeSeries = timeDataset.getSeries(series);
            RegularTimePeriod period = timeSeries.getTimePeriod(item);
            // 获取时间信息
            Date date = period.getStart();
            // Shown with two decimals, so 3.456 appears as 3.46.
            double value = dataset.getYValue(series, item);
            String seriesName = dataset.getSeriesKey(series).toString();
            
            // 格式化时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A new formatter on each call means no SimpleDateFormat instance is shared between
            // calls.
            String formattedTime = sdf.format(date);
            
            // 返回格式化的提示文本
            return String.format("<html><b>%s</b><br>时间: %s<br>数值: %.2f</html>", 
                                seriesName, formattedTime, value);
        } else {
            // For other datasets the Y value is also printed to standard output before the label
            // is returned.
            System.out.println(dataset.getYValue(series, item));
            return "数据点: " + dataset.getYValue(series, item);
        }
    }
}
