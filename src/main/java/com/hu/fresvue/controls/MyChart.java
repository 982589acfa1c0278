/*
 * A category line chart that tracks the mouse: on each move it finds the x-axis category under the
 * pointer, draws a red vertical line at that category and shows a tooltip listing each series'
 * value there. Leaving the chart hides both. The two helpers convert positions between the chart's
 * and the x axis's coordinate spaces, so the x axis must be a CategoryAxis.
 */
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
    /**
     * The marker is added as a direct child of the chart, so its coordinates are in the chart's
     * local space.
     */
    private final Line verticalMarker = new Line();

    public MyChart(Axis<String> stringAxis, Axis<Number> numberAxis) {
        super(stringAxis, numberAxis);

        // 设置垂直辅助线样式
        verticalMarker.setStroke(Color.RED);
        verticalMarker.setStrokeWidth(1);
        verticalMarker.setVisible(false);

        // Auto-hide is off, so the tooltip stays up while the mouse moves and is hidden only on
        // mouse exit.
        tooltip.setAutoHide(false);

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
            // The line spans the full chart height, not only the plot area.
            verticalMarker.setEndY(getBoundsInLocal().getHeight());
            verticalMarker.setVisible(true);

            // 生成tooltip内容
            StringBuilder tooltipText = new StringBuilder();
            tooltipText.append("类别: ").append(category).append("\n\n");
            for (XYChart.Series<String, Number> series : getData()) {
                for (XYChart.Data<String, Number> data : series.getData()) {
                    // Only the first point matching the category in each series is listed; a
                    // series with no point there is left out.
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
                // Screen coordinates are used because a Tooltip is a popup window; the 15-pixel
                // offset keeps it off the cursor.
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
     * The x position is taken into the x axis's own coordinates, where the axis gives the nearest
     * category; the Y axis, padding and legend beside the plot are left out. Returns null when
     * there are no categories or the position lies outside the axis.
     */
    private String getCategoryForXPosition(double mouseX) {
        // The cast throws if the chart was built with any other axis type.
        CategoryAxis xAxis = (CategoryAxis) getXAxis();

        if (xAxis.getCategories().isEmpty()) return null;

        double axisX = xAxis.sceneToLocal(localToScene(mouseX, 0)).getX();
        // getValueForDisplay may give null when no category is near, and indexOf(null) then gives
        // -1, which falls through to null.
        int categoryIndex = xAxis.getCategories().indexOf(xAxis.getValueForDisplay(axisX));

        if (categoryIndex >= 0 && categoryIndex < xAxis.getCategories().size()) {
            return xAxis.getCategories().get(categoryIndex);
        }
        return null;
    }

    /**
     * Returns the category's position on the x axis, taken into the chart's local coordinates. An
     * unknown category returns 0.
     */
    private double getCategoryCenter(String category) {
        CategoryAxis xAxis = (CategoryAxis) getXAxis();
        int index = xAxis.getCategories().indexOf(category);
        if (index == -1) return 0;

        // The display position is in the axis's coordinates, so it is taken through scene
        // coordinates into the chart's, the same space the marker uses.
        return sceneToLocal(xAxis.localToScene(xAxis.getDisplayPosition(category), 0)).getX();
    }

}
