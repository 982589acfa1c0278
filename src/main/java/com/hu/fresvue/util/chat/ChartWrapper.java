/*
 * Wraps a JFreeChart ChartViewer for JavaFX and controls how the user zooms its XY plot. setChart
 * installs a chart, puts its X and primary Y axes back on auto-range, and sets a canvas scroll
 * handler that zooms only the X axis around its centre. setZoomEnabled saves the canvas's mouse
 * and scroll handlers before clearing them and restores them later. resetZoom returns every range
 * axis to auto-range. Plots that are not an XYPlot are left untouched.
 */
package com.hu.fresvue.util.chat;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

public class ChartWrapper {
  private ChartViewer chartViewer;
  // The canvas's zoom and pan handlers, kept while zoom is off so that turning it on restores them
  private EventHandler<? super MouseEvent> onPressed, onDragged, onReleased;
  private EventHandler<? super ScrollEvent> onScroll;

  public ChartWrapper() {
      // No chart is set yet, so this call changes no axis.
      chartViewer = new ChartViewer();
      enableZoomAndPan();
  }

  public javafx.scene.Node getNode() {
      return chartViewer;
  }

  public ChartViewer getChartViewer() {
    return chartViewer;
  }

/**
   * 设置图表
   */
public void setChart(JFreeChart chart) {
      chartViewer.setChart(chart);
      // Refits the new chart's axes, then replaces any scroll handler an earlier setChart call
      // installed.
      enableZoomAndPan();

      // 添加滚动缩放功能，支持双轴图表
      chartViewer.getCanvas().setOnScroll(event -> {
          if (chartViewer.getChart() != null) {
              Plot plot = chartViewer.getChart().getPlot();
              if (plot instanceof XYPlot) {
                  XYPlot xyPlot = (XYPlot) plot;
                  
                  // 获取当前轴范围
                  ValueAxis xAxis = xyPlot.getDomainAxis();
                  double xLower = xAxis.getLowerBound();
                  double xUpper = xAxis.getUpperBound();
                  double xRange = xUpper - xLower;
                  
                  ValueAxis yAxis = xyPlot.getRangeAxis();
                  // Read before the X axis changes and written back after it. setRange also turns
                  // auto-range off, so the Y axes keep their bounds instead of refitting to the
                  // new X window.
                  double yLower = yAxis.getLowerBound();
                  double yUpper = yAxis.getUpperBound();
                  
                  // 获取第二Y轴范围（如果存在）
                  double y2Lower = 0;
                  double y2Upper = 100;
                  if (xyPlot.getRangeAxisCount() > 1) {
                      ValueAxis y2Axis = xyPlot.getRangeAxis(1);
                      y2Lower = y2Axis.getLowerBound();
                      y2Upper = y2Axis.getUpperBound();
                  }
                  
                  // 计算缩放因子 - 滚轮向上放大，向下缩小
                  double zoomFactor = event.getDeltaY() > 0 ? 0.9 : 1.1;
                  
                  // 计算新的范围
                  double newXRange = xRange * zoomFactor;
                  // The centre stays fixed. For an X axis from 0 to 100, scrolling up uses 0.9 and
                  // gives 5 to 95, and scrolling down uses 1.1 and gives -5 to 105.
                  double xCenter = (xLower + xUpper) / 2;
                  
                  // 设置新的X轴范围（以中心点为基准）
                  xAxis.setRange(xCenter - newXRange / 2, xCenter + newXRange / 2);
                  
                  // 保持Y轴范围不变
                  yAxis.setRange(yLower, yUpper);
                  
                  // 保持第二Y轴范围不变
                  if (xyPlot.getRangeAxisCount() > 1) {
                      xyPlot.getRangeAxis(1).setRange(y2Lower, y2Upper);
                  }
                  
                  // 消费事件，防止其他滚动处理
                  event.consume();
              }
          }
      });
  }

  public JFreeChart getChart() {
      return chartViewer.getChart();
  }

  public void enableZoomAndPan() {
      // Only switches the X and primary Y axes to auto-range, which refits them to the data and
      // drops any zoom. It installs no handlers and does nothing without an XYPlot chart.
      if (chartViewer.getChart() != null) {
          Plot plot = chartViewer.getChart().getPlot();
          if (plot instanceof org.jfree.chart.plot.XYPlot) {
              org.jfree.chart.plot.XYPlot xyPlot = (org.jfree.chart.plot.XYPlot) plot;
              xyPlot.getDomainAxis().setAutoRange(true);
              xyPlot.getRangeAxis().setAutoRange(true);
          }
      }
  }

  public void setZoomEnabled(boolean enabled) {
      if (!enabled) {
          // Captured only while onPressed is null, so a second disable does not overwrite the
          // saved handlers with the nulls set below.
          if (onPressed == null) {
              onPressed = chartViewer.getCanvas().getOnMousePressed();
              onDragged = chartViewer.getCanvas().getOnMouseDragged();
              onReleased = chartViewer.getCanvas().getOnMouseReleased();
              onScroll = chartViewer.getCanvas().getOnScroll();
          }
          chartViewer.getCanvas().setOnMousePressed(null);
          chartViewer.getCanvas().setOnMouseDragged(null);
          chartViewer.getCanvas().setOnMouseReleased(null);
          chartViewer.getCanvas().setOnScroll(null);
      } else {
          // Restoring the handlers is followed by a refit of the X and primary Y axes, so turning
          // zoom back on also drops the current zoom.
          if (onPressed != null) {
              chartViewer.getCanvas().setOnMousePressed(onPressed);
              chartViewer.getCanvas().setOnMouseDragged(onDragged);
              chartViewer.getCanvas().setOnMouseReleased(onReleased);
              chartViewer.getCanvas().setOnScroll(onScroll);
          }
          enableZoomAndPan();
      }
  }

  public void resetZoom() {
      // Same as enableZoomAndPan, and it also returns a second range axis, if there is one, to
      // auto-range.
      if (chartViewer.getChart() != null) {
          Plot plot = chartViewer.getChart().getPlot();
          if (plot instanceof org.jfree.chart.plot.XYPlot) {
              org.jfree.chart.plot.XYPlot xyPlot = (org.jfree.chart.plot.XYPlot) plot;
              xyPlot.getDomainAxis().setAutoRange(true);
              xyPlot.getRangeAxis().setAutoRange(true);
              
              // 重置第二Y轴范围
              if (xyPlot.getRangeAxisCount() > 1) {
                  xyPlot.getRangeAxis(1).setAutoRange(true);
              }
          }
      }
  }

  /**
      * 创建简单的折线图
      */
  public void createLineChart(String title, String xAxisLabel, String yAxisLabel, XYDataset dataset) {
      // Goes through setChart so that the new chart gets the scroll zoom handler.
      JFreeChart chart = ChartFactory.createXYLineChart(
          title,           // 图表标题
          xAxisLabel,      // X轴标签
          yAxisLabel,      // Y轴标签
          dataset          // 数据集
      );
      
      setChart(chart);
  }
}
