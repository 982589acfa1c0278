/*
 * A standalone JavaFX demo that shows a JFreeChart bar chart in a ChartViewer and uses
 * JFreeChart's built-in tooltips. start builds the dataset, creates a vertical bar chart with the
 * legend and tooltips on and URLs off, wraps it in an 800 by 600 viewer, and shows it as the whole
 * scene.
 */
package com.hu.fresvue.util.chat;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * JFreeChart 自带 Tooltip - ChartViewer 自动提供图表工具提示
 */
public class TooltipExample extends Application {
    
    @Override
    public void start(Stage primaryStage) {
        // 1. 创建数据集
        DefaultCategoryDataset dataset = createDataset();
        
        // 2. 创建图表 - JFreeChart 自动启用 tooltip
        JFreeChart chart = ChartFactory.createBarChart(
            "月度销售统计",           // 图表标题
            "月份",                  // X轴标签
            "销售额(万元)",           // Y轴标签
            dataset,                 // 数据集
            PlotOrientation.VERTICAL, // 方向
            true,                    // 是否显示图例
            true,                    // 是否生成工具提示
            false                    // 是否生成URL链接
        );
        
        // 3. 创建 ChartViewer - 自动支持所有 JFreeChart 功能，包括 tooltip
        ChartViewer chartViewer = new ChartViewer(chart);
        // This is only a preferred size; a Scene created without explicit dimensions takes its
        // size from its root.
        chartViewer.setPrefSize(800, 600);
        
        // 窗口标题
        primaryStage.setTitle("ChartViewer 自带 Tooltip 示例");
        
        // 创建场景并显示
        Scene scene = new Scene(chartViewer);
        primaryStage.setScene(scene);
        primaryStage.show();
        
        // 使用说明
        System.out.println("将鼠标悬停在柱状图上查看自带 tooltip");
    }
    
    /**
     * 创建示例数据
     */
    private DefaultCategoryDataset createDataset() {
        // Three series, one per product row key, each with values for the same five month column
        // keys, so the chart draws five groups of three bars.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        
        // 添加数据
        dataset.addValue(120, "产品A", "1月");
        dataset.addValue(180, "产品A", "2月");
        dataset.addValue(150, "产品A", "3月");
        dataset.addValue(200, "产品A", "4月");
        dataset.addValue(170, "产品A", "5月");
        
        dataset.addValue(80, "产品B", "1月");
        dataset.addValue(120, "产品B", "2月");
        dataset.addValue(200, "产品B", "3月");
        dataset.addValue(150, "产品B", "4月");
        dataset.addValue(190, "产品B", "5月");
        
        dataset.addValue(60, "产品C", "1月");
        dataset.addValue(90, "产品C", "2月");
        dataset.addValue(120, "产品C", "3月");
        dataset.addValue(180, "产品C", "4月");
        dataset.addValue(160, "产品C", "5月");
        
        return dataset;
    }
    
    /**
     * launch starts the JavaFX runtime, which creates this class and calls start on the
     * application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
