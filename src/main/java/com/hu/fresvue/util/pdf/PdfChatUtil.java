/*
 * Draws a line chart onto a PDFBox page content stream. init fixes a plotting rectangle near the
 * bottom of an A4 page and then draws, in order, an outer frame, the two axes, the dashed grid
 * with its labels, and the data lines. Y values are drawn in red with labels on the left; t
 * values, treated as humidity only when their first element is above zero, are drawn in blue with
 * labels on the right. The stream's graphics state carries over between the steps, so dash
 * pattern, line width and colours set in one method stay in effect for the next.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.TimeTool;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Holds no state; every method draws straight onto the content stream it is given.
 */
public class PdfChatUtil {

    // 初始化 PDF 图表绘制
    public static void init(PDPageContentStream contentStream,
                            List<String> xValues, List<Double> yValues, List<Double> tValues) throws IOException {
        // 定义图表绘制区域的位置和大小
        float margin = 75;
        // PDFBox's A4 is about 595.28 points wide, so with a 75-point margin the chart is about
        // 445.28 points wide.
        float chartWidth = PDRectangle.A4.getWidth() - 2 * margin; // 图表宽度
        float chartHeight = 250; // 图表高度
        float chartX = margin; // 图表左侧横坐标
        // PDF coordinates start at the bottom-left, so the plot's bottom edge sits 75 points above
        // the page bottom.
        float chartY = margin; // 图表底部纵坐标

        // 绘制外边框
        drawFrame(contentStream, chartX, chartY, chartWidth, chartHeight);
        // 绘制坐标轴
        drawAxes(contentStream, chartX, chartY, chartWidth, chartHeight);
        // 绘制网格线，根据 xValues、yValues 和 tValues 决定 Y 轴范围
        drawGridLines(contentStream, chartX, chartY, chartWidth, chartHeight, xValues, yValues, tValues);
        // 绘制数据线
        drawDataLine(contentStream, chartX, chartY, chartWidth, chartHeight, xValues, yValues, tValues);
    }

    // 绘制图表外边框
    private static void drawFrame(PDPageContentStream contentStream, float x, float y, float width, float height) throws IOException {
        contentStream.setStrokingColor(Color.BLACK);
        contentStream.setLineWidth(1f);

        // The frame reaches 50 points past the plot on the left, right and bottom, and 25 above
        // it, leaving room for the axis labels; with a margin of 75, its lower-left corner is at
        // (25, 25).
        contentStream.moveTo(x-50, y - 50);
        contentStream.lineTo(x + width + 50, y -50);
        contentStream.stroke();

        contentStream.moveTo(x + width + 50, y -50);
        contentStream.lineTo(x + width + 50, y + height + 25);
        contentStream.stroke();

        contentStream.moveTo(x + width + 50, y + height + 25);
        contentStream.lineTo(x - 50, y + height + 25);
        contentStream.stroke();

        contentStream.moveTo(x - 50, y + height + 25);
        contentStream.lineTo(x - 50, y - 50);
        contentStream.stroke();
    }

    // 绘制坐标轴
    private static void drawAxes(PDPageContentStream contentStream, float x, float y, float width, float height) throws IOException {
        contentStream.setStrokingColor(Color.BLACK);
        contentStream.setLineWidth(1f);
        // X 轴
        contentStream.moveTo(x, y);
        // The X axis runs 50 points past the chart width, while the grid and data lines use the
        // chart width plus 25.
        contentStream.lineTo(x + width + 50, y);
        contentStream.stroke();

        // Y 轴
        contentStream.moveTo(x, y);
        contentStream.lineTo(x, y + height + 25);
        contentStream.stroke();
    }

    // 绘制网格线，并在 Y 轴上标注范围
    private static void drawGridLines(PDPageContentStream contentStream, float x, float y, float width, float height, List<String> xValues, List<Double> yValues, List<Double> tValues) throws IOException {
        contentStream.setStrokingColor(Color.LIGHT_GRAY);

        // 设置虚线样式（5点线，5点空白）
        float[] dashPattern = {5, 5}; // 5点线，5点空白
        // This dash pattern stays set on the stream until drawDataLine clears it.
        contentStream.setLineDashPattern(dashPattern, 0);
        contentStream.setLineWidth(0.5f);

        // 计算 Y 轴的最大值和最小值
        double yMin = yValues.stream().min(Double::compare).orElse(0.0);
        double yMax = yValues.stream().max(Double::compare).orElse(1.0);
        double period = (yMax - yMin) / 6;
        yMin = yMin - 2 * period;
        // 判断 tValues 是否有数据
        boolean hasHum = tValues.get(0) > 0;
        double tMax = 1.0, tMin = 0, tPeriod = 1.0;
        // 如果有湿度数据，计算湿度的最大值和最小值
        if (hasHum) {
            tMin = tValues.stream().min(Double::compare).orElse(0.0);
            tMax = tValues.stream().max(Double::compare).orElse(1.0);
            tPeriod = (tMax - tMin) / 6;
            tMin = tMin - 2 * tPeriod;
        }
        // 绘制 X 轴的网格线和刻度
        int xDivisions = xValues.size();
        // The extra 25 points must match the widening in drawDataLine so that the grid lines and
        // the plotted points line up.
        width += 25;
        // Only the labels are resampled to 11 times between the first and last entries; the data
        // line still plots every point across the same width.
        if (xDivisions > 11) { // 超过 11 个点时按时间均分刻度
            String startTime =  xValues.get(0);
            String endTime = xValues.get(xValues.size() - 1);
            xDivisions = 11;
            xValues = TimeTool.getDivideTimes(startTime, endTime, xDivisions);
        }
        // N labels span the width in N-1 steps, so the first sits on the Y axis and the last at
        // the right edge. With 11 labels and a width of 470.28, each step is 47.028 points.
        float xStep = width / (xDivisions > 1 ? xDivisions - 1 : 2);  // 横轴网格长度

        for (int i = 0; i < xDivisions; i++) {
            // No line is drawn at i = 0 because the Y axis already sits there.
            if (i > 0) {
                contentStream.moveTo(x + i * xStep, y);
                contentStream.lineTo(x + i * xStep, y + height);
                contentStream.stroke();
            }
            // Each label must contain a space. The part before it is printed on the first row and
            // the part after it on the second, and a label without a space throws.
            String[] ss = xValues.get(i).split(" ");

            // 绘制第一行标签
            String label1 = ss[0];
            // The label is moved left by half its measured width to centre it on its grid line;
            // getStringWidth is in thousandths of the font size.
            float labelWidth1 = PDType1Font.HELVETICA.getStringWidth(label1) / 1000 * 10;
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.newLineAtOffset(x + i * xStep - labelWidth1 / 2, y - 13);
            contentStream.showText(label1);
            contentStream.endText();

            // 绘制第二行标签
            String label2 = ss[1];
            float labelWidth2 = PDType1Font.HELVETICA.getStringWidth(label2) / 1000 * 10;
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.newLineAtOffset(x + i * xStep - labelWidth2 / 2, y - 23);
            contentStream.showText(label2);
            contentStream.endText();
        }
        //  绘制Date/Time标签
        String labelX = "Date/Time";
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 8);
        contentStream.newLineAtOffset(x - 43, y - 43);
        contentStream.showText(labelX);
        contentStream.endText();

        // 绘制 Y 轴的网格线和刻度
        int yDivisions = 10; // 横轴网格数量
        // Ten intervals give 11 horizontal levels, each labelled with the scale from yMin in steps
        // of period.
        float yStep = height / yDivisions; // 横轴网格长度
        for (int i = 0; i <= yDivisions; i++) {
            if (i > 0) {
                contentStream.moveTo(x, y + i * yStep);
                contentStream.lineTo(x + width, y + i * yStep);
                contentStream.stroke();
            }

            // 绘制距离左侧的温度值
            String label = String.format("%.1f", yMin + i * period);
            float labelWidth = PDType1Font.HELVETICA.getStringWidth(label) / 1000 * 10;
            contentStream.beginText();
            contentStream.setNonStrokingColor(Color.RED);
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            // The label is shifted left by its own width so that its text ends at the Y axis.
            contentStream.newLineAtOffset(x - labelWidth, y + i * yStep);
            contentStream.showText(label);
            contentStream.endText();

            // 绘制表格右侧的湿度值
            if (hasHum) {
                String label1 = String.format("%.1f", tMin + i * tPeriod);
                float labelWidth1 = PDType1Font.HELVETICA.getStringWidth(label1) / 1000 * 10;
                contentStream.beginText();
                contentStream.setNonStrokingColor(Color.BLUE);
                contentStream.setFont(PDType1Font.HELVETICA, 8);
                // Humidity labels start at the right end of the widened grid.
                contentStream.newLineAtOffset(x + width, y + i * yStep);
                contentStream.showText(label1);
                contentStream.endText();
            }
        }

        // The unit code from GlobalData must parse as an integer, or Integer.valueOf throws.
        String labelY = "[" + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())) + "]";
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 8);
        contentStream.setNonStrokingColor(Color.RED);
        contentStream.newLineAtOffset(x - 30, y + height + 15);
        contentStream.showText(labelY);
        contentStream.endText();

        if (hasHum) {
            String labelT = "[%RH]";
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.setNonStrokingColor(Color.BLUE);
            contentStream.newLineAtOffset(x + width, y + height + 15);
            contentStream.showText(labelT);
            contentStream.endText();
        }

    }

    // 绘制数据线
    private static void drawDataLine(PDPageContentStream contentStream, float x, float y, float width, float height,
                                     List<String> xValues, List<Double> yValues, List<Double> tValues) throws IOException {


        // Skips drawing when there are no X values, or when the Y count, even an empty one, differs
        // from the X count.
        if (xValues.size() != yValues.size() || xValues.isEmpty()) {
            return;
        }

        // 获取数据的最大值和最小值，用于计算缩放比例
        double yMin = yValues.stream().min(Double::compare).orElse(0.0);
        double yMax = yValues.stream().max(Double::compare).orElse(1.0);
        y = y + height / 5;

        contentStream.setLineDashPattern(new float[]{}, 0);
        contentStream.setLineWidth(0.7f);
        contentStream.setStrokingColor(Color.RED);
        float oldPlotX = 0, oldPlotY = 0;
        width = width + 25;
        // With a single X value nothing is stroked, since a segment always needs a previous point.
        float xStep = width / (xValues.size() - 1);

        for (int i = 0; i < xValues.size(); i++) {
            float plotX = x + i * xStep;
            float plotY;
            // When all values are equal, the scaling is skipped to avoid dividing by zero, and
            // every point lies flat on the baseline.
            if (yMax == yMin) {
                plotY = y + (float) (yValues.get(i) - yMin);
            } else {
                plotY = y + (float) ((yValues.get(i) - yMin) / (yMax - yMin) * (height / 1.6666666f));
            }
            // A zero oldPlotX marks that there is no previous point. Every plotX is at least x
            // (75), so each later point joins the one before it.
            if (oldPlotX > 0) {
                contentStream.moveTo(oldPlotX, oldPlotY);
                contentStream.lineTo(plotX, plotY);
                contentStream.stroke();
            }
            oldPlotX = plotX;
            oldPlotY = plotY;
        }

        // The humidity line uses its own min and max, matching the right-hand labels. tValues must
        // have at least as many entries as xValues.
        if (tValues.get(0) > 0) {
            double tMin = tValues.stream().min(Double::compare).orElse(0.0);
            double tMax = tValues.stream().max(Double::compare).orElse(1.0);

            contentStream.setStrokingColor(Color.BLUE);
            oldPlotX = 0;
            oldPlotY = 0;

            for (int i = 0; i < xValues.size(); i++) {
                float plotX = x + i * xStep;
                float plotY;
                if (tMax == tMin) {
                    plotY = y + (float) (tValues.get(i) - tMin);
                } else {
                    plotY = y + (float) ((tValues.get(i) - tMin) / (tMax - tMin) * (height / 1.6666666f));
                }

                if (oldPlotX > 0) {
                    contentStream.moveTo(oldPlotX, oldPlotY);
                    contentStream.lineTo(plotX, plotY);
                    contentStream.stroke();
                }
                oldPlotX = plotX;
                oldPlotY = plotY;
            }
        }
        // The stroke colour goes back to black so later drawing on the same stream does not
        // inherit blue or red.
        contentStream.setStrokingColor(Color.BLACK);
    }


    private static void drawBottom(PDPageContentStream contentStream, float x, float width) throws IOException {
        // Draws two horizontal lines at heights 40 and 25, from x = 25 to 50 points past the
        // chart's right end.
        contentStream.moveTo(25, 840 - 800);  // 左下角x坐标为25
        contentStream.lineTo(x + width + 50, 840 - 800);  // 右下角x坐标
        contentStream.stroke(); // 绘制底部直线

        // The 1.5 width applies only to the lower line and stays in effect on the stream
        // afterwards.
        contentStream.setLineWidth(1.5f); // 设置边框宽度
        contentStream.moveTo(25, 840 - 815);  // 左下角x坐标
        contentStream.lineTo(x + width + 50, 840 - 815);  // 右下角x坐标
        contentStream.stroke(); // 绘制底部直线
    }
}
