package com.hu.fresvue.controls;

import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class MyChart extends LineChart<String, Number> {
    private final Tooltip tooltip = new Tooltip();
    private final Line verticalMarker = new Line();

    public MyChart(Axis<String> stringAxis, Axis<Number> numberAxis) {
        super(stringAxis, numberAxis);

        // 设置垂直辅助线样式
        verticalMarker.setStroke(Color.RED);
        verticalMarker.setStrokeWidth(1);
        verticalMarker.setVisible(false);

        // With auto-hide off, the tooltip stays visible while the mouse moves and is closed only
        // in handleMouseExited.
        tooltip.setAutoHide(false);

        // The marker is added as a direct child of the chart, so its coordinates are in the
        // chart's local space.
        getChildren().add(verticalMarker);
        setOnMouseMoved(event -> handleMouseMoved(event));
        setOnMouseExited(event -> handleMouseExited(event));
    }

    private void handleMouseMoved(MouseEvent event) {
        String category = getCategoryForXPosition(event.getX());
        if (category != null) {
            double categoryCenter = getCategoryCenter(category);

            // 更新垂直辅助线位置
            verticalMarker.setStartX(categoryCenter);
            verticalMarker.setEndX(categoryCenter);
            verticalMarker.setStartY(0);
            // The line spans the chart's full local height, including the title and axis areas.
            verticalMarker.setEndY(getBoundsInLocal().getHeight());
            verticalMarker.setVisible(true);

            // 生成tooltip内容
            StringBuilder tooltipText = new StringBuilder();
            tooltipText.append("类别: ").append(category).append("\n\n");
            for (XYChart.Series<String, Number> series : getData()) {
                for (XYChart.Data<String, Number> data : series.getData()) {
                    // Only the first point in each series that matches the category is listed.
                    if (data.getXValue().equals(category)) {
                        tooltipText.append(series.getName())
                                .append(": ")
                                .append(data.getYValue())
                                .append("\n");
                        break;
                    }
                }
            }
            tooltip.setText(tooltipText.toString());

            if (!tooltip.isShowing()) {
                // The 15 px offset keeps the tooltip from sitting under the cursor.
                tooltip.show(this, event.getScreenX() + 15, event.getScreenY());
            } else {
                tooltip.setX(event.getScreenX() + 15);
                tooltip.setY(event.getScreenY());
            }
        }
    }

    private void handleMouseExited(MouseEvent event) {
        verticalMarker.setVisible(false);
        tooltip.hide();
    }

    /**
     * The x position is mapped to a category by dividing the chart's full local width evenly. For
     * example, with width 600 and 4 categories, each slot is 150 wide, so x=320 gives index 2.
     * Returns null when there are no categories or the index is out of range.
     */
    private String getCategoryForXPosition(double mouseX) {
        CategoryAxis xAxis = (CategoryAxis) getXAxis();

        if (xAxis.getCategories().isEmpty()) return null;

        double chartWidth = getBoundsInLocal().getWidth();
        double categoryWidth = chartWidth / xAxis.getCategories().size();

        int categoryIndex = (int) (mouseX / categoryWidth);

        if (categoryIndex >= 0 && categoryIndex < xAxis.getCategories().size()) {
            return xAxis.getCategories().get(categoryIndex);
        }
        return null;
    }

    /**
     * Returns the middle of the category's even slot. With width 600 and 4 categories, index 2
     * gives 2*150+75 = 375. An unknown category returns 0.
     */
    private double getCategoryCenter(String category) {
        CategoryAxis xAxis = (CategoryAxis) getXAxis();
        int index = xAxis.getCategories().indexOf(category);
        if (index == -1) return 0;

        double chartWidth = getBoundsInLocal().getWidth();
        double categoryWidth = chartWidth / xAxis.getCategories().size();

        return index * categoryWidth + (categoryWidth / 2);
    }

}
