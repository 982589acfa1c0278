/*
 * Draws one page of timestamped readings as a six-column text table onto a content stream the
 * caller supplies. init computes the area and calls three helpers in turn. drawFrame draws the box
 * and a header in every column. drawData prints the file name, the time range and each reading,
 * coloured by StringTool.getLimitColor. drawBottom adds the footer lines and the page text.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PdfTableUtil {
    public static void init(PDPageContentStream contentStream, List<String> xValues,
                            List<Double> yValues, List<Double> tValues, String page, String fileName, String device) throws IOException {
        float margin = 25;
        float chartWidth = PDRectangle.A4.getWidth() - 2 * margin;
        float chartHeight = PDRectangle.A4.getHeight() - 2 * margin - 35;
        float chartX = margin;
        float chartY = margin + 25;

        // The first tValues entry alone picks the two-value header for the whole page, while each
        // reading's own tValue picks its label. All lists must be non-empty, and yValues and
        // tValues at least as long as xValues.
        drawFrame(contentStream, chartX, chartY, chartWidth, chartHeight, tValues.get(0) > 0.0);
        drawData(contentStream, device, fileName, chartX, chartY, chartWidth, chartHeight, xValues, yValues, tValues);
        drawBottom(contentStream, chartX, chartWidth, page);

        contentStream.stroke();
    }

    private static void drawFrame(PDPageContentStream contentStream, float x, float y,
                                  float width, float height, boolean hasHum) throws IOException {
        contentStream.setStrokingColor(Color.BLACK);
        contentStream.setLineWidth(1);

        contentStream.moveTo(x, y);
        contentStream.lineTo(x + width, y);
        contentStream.moveTo(x + width, y);
        contentStream.lineTo(x + width, y + height);
        contentStream.moveTo(x + width, y + height);
        contentStream.lineTo(x, y + height);
        contentStream.moveTo(x, y + height);
        contentStream.lineTo(x, y);
        contentStream.moveTo(x, y + height - 20);
        contentStream.lineTo(x + width, y + height - 20);
        contentStream.stroke();

        // Each of the six columns is width / 6, about 91 points, repeats the same header, and gets
        // a full-height separator for i = 1 to 5.
        float columnWidth = width / 6;
        for (int i = 0; i < 6; i++) {
            String label = "Date      Time   " + DeviceTempUnitEnum.parseCode(GlobalData.getUnit());
            if (hasHum) {
                label = "Date      Time " + DeviceTempUnitEnum.parseCode(GlobalData.getUnit()) + " %RH";
            }
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.newLineAtOffset(x + i * columnWidth + 10, y + height - 14);
            contentStream.showText(label);
            contentStream.endText();

            if (i > 0) {
                contentStream.moveTo(x + i * columnWidth, y);
                contentStream.lineTo(x + i * columnWidth, y + height);
                contentStream.stroke();
            }
        }
    }

    private static void drawData(PDPageContentStream contentStream, String device, String fileName, float x, float y,
                          float width, float height, List<String> xValues,
                          List<Double> yValues, List<Double> tValues) throws IOException {
        // (757 - 30) / 6.6 truncates to 110 rows per column, so six columns hold 660 readings;
        // reading 230 goes to column 2, row 10.
        int rowsPerColumn = (int)((height - 30) / 6.6);
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(x, y + height + 5);
        contentStream.showText("File Name: " + fileName);
        contentStream.endText();

        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(x + 200, y + height + 5);
        contentStream.showText(TimeTool.formatSet(xValues.get(0)) + ">" + TimeTool.formatSet(xValues.get(xValues.size() - 1)));
        contentStream.endText();

        float columnWidth = width / 6;
        for (int i = 0; i < xValues.size(); i++) {
            int column = i / rowsPerColumn;
            int row = i % rowsPerColumn;

            String label = TimeTool.formatSet(xValues.get(i)) + "   " + String.format("%.1f", yValues.get(i));
            Color color;

            // A positive tValue prints both values after the time, in the order of the header, and
            // is coloured by the tValue with flag true. Otherwise only the yValue prints and is
            // coloured with flag false.
            if (tValues.get(i) > 0.0) {
                label = TimeTool.formatSet(xValues.get(i)) + " " + String.format("%.1f", yValues.get(i)) + "  " + String.format("%.1f", tValues.get(i));
                color = StringTool.getLimitColor(device, tValues.get(i), true);
            } else {
                color = StringTool.getLimitColor(device, yValues.get(i), false);
            }
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 6);
            // This fill colour stays in effect after the loop until drawBottom sets grey.
            contentStream.setNonStrokingColor(color);
            // Row 0's baseline is 30 points below the top, under the 20-point header; each further
            // row steps down 6.6 points for the 6-point text.
            contentStream.newLineAtOffset(x + column * columnWidth + 4, y + height - row * 6.6f - 30);
            contentStream.showText(label);
            contentStream.endText();
        }
    }

    /**
     * The hard-coded 25 equals the margin passed as x, so both lines span the frame's width. The
     * line at y = 40 and the 1.5-point line at 25 lie below the frame's bottom at 50, with the
     * grey page text between them.
     */
    private static void drawBottom(PDPageContentStream contentStream, float x, float width, String page) throws IOException {
        contentStream.moveTo(25, 40);
        contentStream.lineTo(x + width, 40);
        contentStream.stroke();

        contentStream.beginText();
        contentStream.setNonStrokingColor(Color.GRAY);
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(25 + width - 30, 30);
        contentStream.showText(page);
        contentStream.endText();

        // This 1.5 line width stays set on the stream after return.
        contentStream.setLineWidth(1.5f);
        contentStream.moveTo(25, 25);
        contentStream.lineTo(x + width, 25);
        contentStream.stroke();
    }
}
