/*
 * Draws recorded temperature and optional humidity as lines on one JFreeChart, with temperature on
 * the left range axis (dataset 0) and humidity on a right axis (dataset 1). The constructor builds
 * the chart and both axes once. Each load goes through addDataPoints: setType installs a fresh
 * domain axis, either record index or record time, clamped to the first and last record. The two
 * reused series are then refilled and reattached. The humShown flag, set by showHum, decides
 * whether humidity points are collected at all. setTemperatureRange and setHumidityRange pad the
 * value ranges and attach a listener to each axis.
 */
package com.hu.fresvue.controls;

import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.chat.ExpandOnlyAxisListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SuperChart {
    private JFreeChart chart;
    /**
     * One series object per quantity is kept for the chart's lifetime and is cleared and refilled
     * on each load instead of being replaced.
     */
    private XYSeries temperatureSeries = new XYSeries(Constant.M79.text());
    private XYSeries humiditySeries = new XYSeries(Constant.M80.text());
    private XYSeriesCollection temperatureDataset;
    private XYSeriesCollection humidityDataset;
    private NumberAxis humidityAxis;
    /**
     * Starts false, so no humidity points are collected until showHum(true) is called.
     */
    private boolean humShown;
    private ExpandOnlyAxisListener temperatureAxisListener;
    private ExpandOnlyAxisListener humidityAxisListener;

    public SuperChart() {
        temperatureDataset = new XYSeriesCollection();
        humidityDataset = new XYSeriesCollection();
        // Arguments are title, time-axis label, value-axis label, dataset, legend, tooltips and
        // URLs; the legend is needed because customizeAppearance styles it.
        chart = ChartFactory.createTimeSeriesChart(
                "",
                "",
                "",
                temperatureDataset,
                true,
                true,
                false
        );
        chart.getTitle().setVisible(false);
        chart.setBorderVisible(false);
        // Axes and renderers are set up before appearance; both steps read the plot the factory
        // just created.
        configureDualAxis();
        customizeAppearance();
    }

    private void configureDualAxis() {
        XYPlot plot = chart.getXYPlot();
        // 配置主温度轴（左侧）
        NumberAxis temperatureAxis = (NumberAxis) plot.getRangeAxis();
        temperatureAxis.setAutoRange(false);
        temperatureAxis.setAutoRangeIncludesZero(false);
        temperatureAxis.setLabelPaint(new Color(217, 0, 27));
        temperatureAxis.setAxisLineVisible(false);
        temperatureAxis.setTickLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 9));
        // Candidate tick sizes run from 0.1 to 100 degrees, and the axis picks one that fits the
        // visible range.
        temperatureAxis.setStandardTickUnits(createYTickUnits());

        // 配置右侧湿度轴
        humidityAxis = new NumberAxis("");
        humidityAxis.setAutoRange(false);
        humidityAxis.setAutoRangeIncludesZero(false);
        humidityAxis.setLabelPaint(new Color(217, 0, 27));
        humidityAxis.setTickLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 9));
        humidityAxis.setAxisLineVisible(false);
        humidityAxis.setStandardTickUnits(createHYTickUnits());
        plot.setRangeAxis(1, humidityAxis);
        plot.setDataset(1, humidityDataset); // 绑定湿度数据集
        // Without this mapping, dataset 1 would be drawn against the left temperature axis.
        plot.mapDatasetToRangeAxis(1, 1); // 数据集1使用右侧轴

        // 配置渲染器
        XYLineAndShapeRenderer tempRenderer = new XYLineAndShapeRenderer();
        XYLineAndShapeRenderer humidityRenderer = new XYLineAndShapeRenderer();
        // Only series 0 of each renderer is styled, which is the single series addDataPoints puts
        // in each dataset.
        tempRenderer.setSeriesPaint(0, new Color(217, 0, 27));
        tempRenderer.setSeriesStroke(0, new BasicStroke(1.5f));
        tempRenderer.setSeriesShapesVisible(0, false);

        humidityRenderer.setSeriesPaint(0, new Color(97, 165, 232));
        humidityRenderer.setSeriesStroke(0, new BasicStroke(1.5f));
        humidityRenderer.setSeriesShapesVisible(0, false);

        plot.setRenderer(0, tempRenderer);
        plot.setRenderer(1, humidityRenderer);
    }

    private void customizeAppearance() {
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setOutlineVisible(false);
        chart.setAntiAlias(true);
        chart.setTextAntiAlias(true);
        // 配置图例
        LegendTitle legend = chart.getLegend();
        legend.setFrame(BlockBorder.NONE);
        legend.setPosition(RectangleEdge.TOP);
        legend.setItemFont(new Font("Microsoft YaHei", Font.PLAIN, 12));
    }

    /**
     * With type 1 the x value is the record index; otherwise the time string is parsed and turned
     * into epoch milliseconds in the system default zone, matching the DateAxis built in setType.
     */
    public void addDataPoint(DataRecordVo vo, int type) {
        long time;
        if (type == 1) {
            time = vo.getIndex();
        } else {
            LocalDateTime localDateTime = TimeTool.strToLocalTime(vo.getTime());
            time = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        // 温度到左轴
        temperatureSeries.add(time, vo.getTemperature());
        // 湿度到右轴
        if (humShown) {
            humiditySeries.add(time, vo.getHumidity());
        }
    }

    /**
     * Expects the list sorted by x, because the first and last records become the axis limits. An
     * empty list returns early and leaves the previous domain axis in place.
     */
    public void setType(int type, List<DataRecordVo> recordVos, int interval) {
        if (recordVos.isEmpty()) {
            return;
        }
        DataRecordVo min = recordVos.get(0);
        DataRecordVo max = recordVos.get(recordVos.size() - 1);
        XYPlot plot = chart.getXYPlot();
        if (type == 1) {
            // 序号趋势：X=序号，Y=温度/湿度
            NumberAxis numberAxis = new NumberAxis() {
                private final double minIndex = min.getIndex();
                private final double maxIndex = max.getIndex();

                @Override
                public void setRange(double lower, double upper) {
                    lower = Math.max(minIndex, lower);          // 限制不小于最小序号
                    upper = Math.min(maxIndex, upper);          // 限制不大于最大序号
                    if (upper > lower) {                         // 确保范围有效
                        super.setRange(lower, upper);
                    }
                }

                @Override
                public void setRange(Range range) {
                    double lower = Math.max(minIndex, range.getLowerBound());
                    double upper = Math.min(maxIndex, range.getUpperBound());
                    if (upper > lower) {
                        super.setRange(new Range(lower, upper));
                    }
                }
            };
            // the axis spans the shown records only, as the value axes do, not down to index 0
            numberAxis.setAutoRangeIncludesZero(false);
            numberAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 9));
            // A base step of 1 keeps index ticks on whole numbers: 1, 2, 5, 10 and so on up to
            // 5000.
            numberAxis.setStandardTickUnits(createCustomTickUnits(1)); // 序号间隔1
            plot.setDomainAxis(numberAxis);
        } else {
            // 时间趋势：X=时间
            DateAxis dateAxis = new DateAxis("") {
                // Bounds are fixed from the first and last record when the axis is built, in the
                // same epoch milliseconds used by addDataPoint.
                private final double minTime = TimeTool.strToLocalTime(min.getTime()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                private final double maxTime = TimeTool.strToLocalTime(max.getTime()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                // -1 means not recorded yet; previousRangeLength holds the length seen at the last
                // tick refresh, and oriRangeLength holds the length from the first refresh where
                // the range grew.
                private double previousRangeLength = -1;
                private double oriRangeLength = -1;

                @Override
                public void setRange(double lower, double upper) {
                    lower = Math.max(minTime,lower);          // 限制不小于最小时间
                    upper = Math.min(maxTime,upper);          // 限制不大于最大时间
                    if (upper > lower) {                      // 确保范围有效
                        super.setRange(lower, upper);
                    }
                }

                @Override
                public void setRange(Range range) {
                    double lower = Math.max(minTime, range.getLowerBound());
                    double upper = Math.min(maxTime, range.getUpperBound());
                    if (upper > lower) {
                        super.setRange(new Range(lower, upper));
                    }
                }

                @Override
                protected Date previousStandardDate(Date date, DateTickUnit unit) {
                    return date; // 不对齐标准刻度
                }

                @Override
                protected Date nextStandardDate(Date date, DateTickUnit unit) {
                    return date; // 不对齐标准刻度
                }

                @Override
                public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
                    List<DateTick> ticks = new ArrayList<>();
                    int step = recordVos.size()/10;
                    // 每n个数据点取一个刻度
                    Range range = this.getRange();
                    if(range != null){
                        double currentLength = range.getLength();
                        // Scaling starts only once a larger range has been seen. Example: step 25,
                        // recorded length 10 h, current 2 h gives step 5, so zooming in keeps a
                        // similar tick count.
                        if(previousRangeLength > 0){
                            if (oriRangeLength > 0){
                                step = (int)(step * (currentLength/oriRangeLength));
                            }
                            // 首次放大时记录原始范围长度
                            if(currentLength > previousRangeLength && oriRangeLength == -1){
                                oriRangeLength = currentLength;
                            }
                        }
                        // The loop advances by step, so a step of 0 would never end; the step is
                        // also kept within the record count.
                        if(step > recordVos.size() || step<= 1){
                            // With 5 records, 5/10 is 0, so step becomes 1; a scaled step that
                            // rounds to 0 or 1 ends up the same way.
                            step = 1;
                        }
                        previousRangeLength = currentLength;
                    }

                    // Walks the list captured when setType ran, not the series, so ticks follow
                    // the records given to that call.
                    for (int i = 0; i < recordVos.size(); i+=step) {
                        DataRecordVo vo = recordVos.get(i);
                        LocalDateTime localDateTime = TimeTool.strToLocalTime(vo.getTime());
                        Date date = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
                        // Each label has two lines: the date, then the time indented by two
                        // spaces.
                        String label = new SimpleDateFormat(TimeTool.getDateFormat() + "\n"
                                + "  " +TimeTool.getTimeFormat()).format(date);
                        // Records outside the visible range are stepped over without a tick, so a
                        // zoomed view only shows ticks inside it.
                        if(date.getTime() >= getRange().getLowerBound() && date.getTime() <= getRange().getUpperBound()){
                            // 创建自定义刻度
                            ticks.add(new DateTick(date, label, TextAnchor.CENTER, TextAnchor.CENTER, 0));
                        }
                    }
                    return ticks;
                }
            };
            dateAxis.setDateFormatOverride(new SimpleDateFormat(TimeTool.getDateFormat() + " " + TimeTool.getTimeFormat()));
            dateAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 9));
            plot.setDomainAxis(dateAxis);
        }
    }

    /**
     * Produces minute units from interval up to 1000 × interval; with interval 5 these are 5, 10,
     * 15, 25, … 5000 minutes, and interval should be positive for the units to have length.
     */
    private TickUnits createDateTickUnits(int interval) {
        TickUnits tickUnits = new TickUnits();
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*2));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*3));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*5));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*10));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*20));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*50));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*100));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*200));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*500));
        tickUnits.add(new DateTickUnit(DateTickUnitType.MINUTE, interval*1000));
        return tickUnits;
    }
    /**
     * Tick sizes follow a 1-2-5 pattern scaled by baseInterval, from 1× up to 5000×.
     */
    private TickUnits createCustomTickUnits(double baseInterval) {
        TickUnits tickUnits = new TickUnits();
        tickUnits.add(new NumberTickUnit(baseInterval));      // 原始间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 2));  // 2倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 5));  // 5倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 10)); // 10倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 20)); // 20倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 50)); // 50倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 100)); // 100倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 200)); // 200倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 500)); // 500倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 1000)); // 1000倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 2000)); // 2000倍间隔
        tickUnits.add(new NumberTickUnit(baseInterval * 5000)); // 5000倍间隔
        return tickUnits;
    }
    private TickUnits createYTickUnits() {
        TickUnits tickUnits = new TickUnits();
        // Temperature steps: 0.1, 0.5, 1, 2, 5, 10, 20, 50 and 100.
        tickUnits.add(new NumberTickUnit((double) 1 / 10));
        tickUnits.add(new NumberTickUnit((double) 5 / 10));
        tickUnits.add(new NumberTickUnit((double) 10 / 10));
        tickUnits.add(new NumberTickUnit((double) 20 / 10));
        tickUnits.add(new NumberTickUnit((double) 50 / 10));
        tickUnits.add(new NumberTickUnit((double) 100 / 10));
        tickUnits.add(new NumberTickUnit((double) 200 / 10));
        tickUnits.add(new NumberTickUnit((double) 500 / 10));
        tickUnits.add(new NumberTickUnit((double) 1000/ 10));
        return tickUnits;
    }
    private TickUnits createHYTickUnits() {
        TickUnits tickUnits = new TickUnits();
        // Humidity steps are only 1, 2, 5 and 10, so a wide humidity range can get dense ticks.
        tickUnits.add(new NumberTickUnit((double) 1 / 1)); // 原始间隔
        tickUnits.add(new NumberTickUnit((double) 2 / 1)); // 2倍间隔
        tickUnits.add(new NumberTickUnit((double) 5 / 1)); // 5倍间隔
        tickUnits.add(new NumberTickUnit((double) 10/ 1)); // 10倍间隔
        return tickUnits;
    }

    /**
     * Hiding clears the humidity series, so its line disappears even though the series may still
     * be in dataset 1; showing only sets the flag, and data returns on the next addDataPoints.
     */
    public void showHum(boolean show){
        humidityAxis.setVisible(show);
        humShown = show;
        if(!show){
            humiditySeries.clear();
        }
    }
    // 批量添加数据
    public void addDataPoints(List<DataRecordVo> vos,int type,int interval) {
        // The axis is built first from the same list, so its clamping bounds match the points
        // added below.
        setType(type,vos,interval);
        temperatureSeries.clear();
        humiditySeries.clear();
        // Series are detached while being filled, so the datasets do not react to each single
        // point; they are reattached once complete.
        temperatureDataset.removeAllSeries();
        humidityDataset.removeAllSeries();

        for (DataRecordVo vo : vos) {
            addDataPoint(vo,type);
        }

        temperatureDataset.addSeries(temperatureSeries);
        if(humShown){
            humidityDataset.addSeries(humiditySeries);
        }
        XYPlot plot = chart.getXYPlot();
        ValueAxis domainAxis = plot.getDomainAxis();
        // 关闭自动范围
        domainAxis.setAutoRange(false);
    }

    public void clearData(){
        // Only detaches the series; their points stay until the next addDataPoints clears them.
        humidityDataset.removeAllSeries();
        temperatureDataset.removeAllSeries();
    }

    public void addTempSeries(XYSeries series){
        // Extra series share dataset 0 and the left temperature axis.
        temperatureDataset.addSeries(series);
    }
    public void addHumSeries(XYSeries series){
        humidityDataset.addSeries(series);
    }

    /**
     * Pads the range by span. Under 1, it widens to width 1 with at least 0.1 per side: 20.3..20.5
     * has diff 0.4 and becomes 19.9..20.9. From 1 to under 3, it adds 0.5 per side: 20..22 becomes
     * 19.5..22.5. Otherwise it rounds outward: 18.2..25.7 becomes 18..26.
     */
    public void setTemperatureRange(double minTemp,double maxTemp) {
        if (maxTemp-minTemp < 1){
            double diff = (1 - (maxTemp-minTemp))/2;
            if(diff < 0.1){
                diff = 0.1;
            }
            maxTemp += diff;
            minTemp -= diff;
        }else if(maxTemp-minTemp < 3){
            maxTemp += 0.5;
            minTemp -= 0.5;
        }else{
            maxTemp = Math.ceil(maxTemp);
            minTemp = Math.floor(minTemp);
        }
        XYPlot plot = chart.getXYPlot();
        NumberAxis temperatureAxis = (NumberAxis) plot.getRangeAxis();
        // 移除之前的监听器
        if (temperatureAxisListener != null) {
            temperatureAxis.removeChangeListener(temperatureAxisListener);
        }
        temperatureAxisListener = new ExpandOnlyAxisListener(minTemp, maxTemp);
        // The listener is attached before setRange, so it already receives this range change.
        temperatureAxis.addChangeListener(temperatureAxisListener);

        temperatureAxis.setRange(minTemp,maxTemp);
        chart.fireChartChanged();
    }

    // 设置湿度轴范围
    public void setHumidityRange(double minHum,double maxHum) {
        if (maxHum-minHum < 1){
            double diff = (1 - (maxHum-minHum))/2;
            if(diff < 0.1){
                diff = 0.1;
            }
            maxHum += diff;
            minHum -= diff;
        }else if(maxHum-minHum < 3){
            maxHum += 0.5;
            minHum -= 0.5;
        }else{
            maxHum = Math.ceil(maxHum);
            minHum = Math.floor(minHum);
        }
        XYPlot plot = chart.getXYPlot();
        // Range axis 1 is the humidity axis installed in configureDualAxis.
        NumberAxis humidityAxis = (NumberAxis) plot.getRangeAxis(1);
        if (humidityAxisListener != null) {
            humidityAxis.removeChangeListener(humidityAxisListener);
        }
        humidityAxisListener = new ExpandOnlyAxisListener(minHum, maxHum);
        humidityAxis.addChangeListener(humidityAxisListener);
        humidityAxis.setRange(minHum, maxHum);
    }

    /**
     * Returns the live chart, so changes made through it act on the same plot, axes and datasets
     * this object manages.
     */
    public JFreeChart getChart() {
        return chart;
    }
}
