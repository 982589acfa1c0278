/*
 * Draws the fixed top section of an A4 report page with PDFBox: a pass/fail badge beside four file
 * header lines, then Device Info, Logging Summary and Alarm Info blocks. init works out the page
 * frame and calls drawTitle and then drawInfo on the same content stream. Colours, line width and
 * dash pattern set in one step stay in force for the steps after it. Most printed values come from
 * the map's "device" entry, an '&'-separated record read by field position. The x, y and t lists
 * go only to StringTool, for the limit check and the alarm rows.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.util.CommonUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Holds only static helpers with no fields; each call writes into a content stream that the caller
 * has opened and must close afterwards.
 */
public class PdfTopUtil {


    /**
     * Entry point for the page header. The map must hold "device", "name", "createTime", "utc" and
     * "format". The img and xList arguments reach drawTitle and drawInfo, but only xList is used
     * there, passed on to StringTool.getLimits.
     */
    public static void init(PDFont font, PDPageContentStream contentStream, PDImageXObject img, List<String> xList, List<Double> yList, List<Double> tList, Map<String, String> map) throws IOException {
        float margin = 25;
        // With A4 at about 595.28 x 841.89 points and a 25-point margin on each side, the usable
        // width is about 545.28 and the height about 791.89.
        float tableWith = PDRectangle.A4.getWidth() - 2 * margin;
        float tableHeight = PDRectangle.A4.getHeight() - 2 * margin;
        float startX = margin;
        // PDF y grows upward from the bottom edge, so startY (about 816.89) is the top margin
        // line, and every later element is placed by subtracting from it.
        float startY = tableHeight + margin;

        //画title
        drawTitle(font, contentStream, startX, startY, tableWith, img, map, yList, tList);

        // drawInfo gets the same startY as drawTitle, so its vertical offsets (89 and below) are
        // measured from the page top, not from the end of the title.
        drawInfo(contentStream, startX, startY, tableWith, map, yList, tList, xList);
        // Ends the drawing with a stroke after drawInfo has already stroked its own paths.
        contentStream.stroke();

    }

    /**
     * Draws a 56-point square badge at the top-left corner, then four grey header lines to its
     * right. Both the badge and the mark inside it are red when StringTool.existLimit reports a
     * limit crossing for the device record, and green otherwise.
     */
    private static void drawTitle(PDFont font, PDPageContentStream contentStream, float startX, float startY, float width, PDImageXObject img, Map<String, String> map, List<Double> yList, List<Double> tList) throws IOException {
        // The box outline colour comes from the same existLimit check that later picks the fill
        // colour and the mark.
        contentStream.setStrokingColor(StringTool.existLimit(map.get("device"), yList, tList) ? Color.RED : Color.GREEN);
        contentStream.moveTo(startX, startY);
        // The four moveTo/lineTo pairs trace the square's top, right, bottom and left edges, each
        // 56 points long, and one stroke paints them all.
        contentStream.lineTo(startX + 56, startY);
        contentStream.moveTo(startX + 56, startY);
        contentStream.lineTo(startX + 56, startY - 56);
        contentStream.moveTo(startX + 56, startY - 56);
        contentStream.lineTo(startX, startY - 56);
        contentStream.moveTo(startX, startY - 56);
        contentStream.lineTo(startX, startY);
        contentStream.stroke();

        // Non-stroking colour drives text fill, so this decides the colour of the X or check mark,
        // not of the box outline.
        boolean overLimit = StringTool.existLimit(map.get("device"), yList, tList);
        contentStream.setNonStrokingColor(overLimit ? Color.RED : Color.GREEN);
        contentStream.beginText();
        if (overLimit) {
            // The X is drawn in 70-point bold Helvetica, starting 5 points inside the box and near
            // its bottom edge, 53 below the top.
            contentStream.setFont(PDType1Font.HELVETICA_BOLD, 70);
            contentStream.newLineAtOffset(startX + 5, startY - 53);
        } else {
            // The check mark uses the caller's font rather than a standard Type1 font, so that
            // font must be able to encode the character, or showText throws.
            contentStream.setFont(font, 50);
            contentStream.newLineAtOffset(startX + 10, startY - 53);
        }
        contentStream.showText(StringTool.existLimit(map.get("device"), yList, tList) ? "X" : "√");
        contentStream.endText();

//        第一行数据
        contentStream.setNonStrokingColor(Color.GRAY);
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 11);
        // x = startX + 76 leaves a 20-point gap after the 56-point box. The four baselines sit 11,
        // 26, 40 and 54 points below the top, so the text spans about the box's height.
        contentStream.newLineAtOffset(startX + 76, startY - 11);
        // A missing map key is printed as the text "null" by Java string concatenation.
        contentStream.showText("File Name: " + map.get("name"));
        contentStream.endText();

//        第二行数据
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 11);
        contentStream.newLineAtOffset(startX + 76, startY - 26);
        contentStream.showText("File Create Time: " + map.get("createTime"));
        contentStream.endText();

//        第三行数据
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 11);
        contentStream.newLineAtOffset(startX + 76, startY - 40);
        contentStream.showText("Time Based On: " + map.get("utc"));
        contentStream.endText();

//        第四行数据
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 11);
        contentStream.newLineAtOffset(startX + 76, startY - 54);
        contentStream.showText("Time Format: " + map.get("format"));
        contentStream.endText();

    }

    /**
     * Splits the device record and lays it out in three blocks. Device Info and Logging Summary
     * use three equal columns. Alarm Info is a six-column table with one row for each LimitItem
     * returned by StringTool.getLimits. Section titles sit at fixed drops of 89, 180 and 312
     * points below startY, and each has a full-width rule just under it.
     */
    private static void drawInfo(PDPageContentStream contentStream, float startX, float startY, float width, Map<String, String> map, List<Double> yList, List<Double> tList, List<String> xList) throws IOException {
        String device = map.get("device");
        // Fields are read by index further down, so the record needs at least 31 parts, or getting
        // index 30 throws. String.split also drops trailing empty fields, which can shorten the
        // list.
        List<String> info = Arrays.asList(device.split("&"));
        // Field 30 is the device's temperature unit code. tempChange uses it to convert the stored
        // readings, while the printed unit symbol comes from GlobalData.getUnit().
        int unit = Integer.parseInt(info.get(30));

        contentStream.setStrokingColor(Color.BLACK);
        // Resets both colours after drawTitle left the fill grey and the stroke red or green.
        contentStream.setNonStrokingColor(Color.BLACK);

//      每列宽度
        int w = (int) (width / 3f);

//        设备信息大标题
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 15);
        contentStream.newLineAtOffset(startX, startY - 89);
        contentStream.showText("Device Info");
        contentStream.endText();
        // The rule sits 6 points under the 15-point title baseline and runs the full table width.
        contentStream.moveTo(startX, startY - 95);
        contentStream.lineTo(startX + width, startY - 95);
        contentStream.stroke();

//        设备信息 第一行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 115);
        contentStream.showText("Model ID: " + info.get(0));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        // w is width/3 truncated to an int. For 545.28 that is 181, so the three columns start at
        // startX, startX + 181 and startX + 362.
        contentStream.newLineAtOffset(startX + w, startY - 115);
        contentStream.showText("Device ID: " + info.get(1));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 2 * w, startY - 115);
        contentStream.showText("Status: " + info.get(2));
        contentStream.endText();

//        设备信息 第二行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 130);
        contentStream.showText("Start Mode: " + info.get(3));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 130);
        contentStream.showText("Start Delay: " + info.get(4) + "m");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 2 * w, startY - 130);
        // Stop mode is fixed text and is not read from the record.
        contentStream.showText("Stop Mode: Record Stop");
        contentStream.endText();

//        设备信息 第三行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 145);
        // When the status field is "UnStart" the interval shows as 59 instead of field 5. The
        // alarm total below still multiplies by the raw field 5.
        contentStream.showText("Log Interval: " + ("UnStart".equals(info.get(2)) ? 59 : info.get(5)) + "m");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 145);
        contentStream.showText("Log Period: " + info.get(6) + "d");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 2 * w, startY - 145);
        contentStream.showText("Firmware Version: " + info.get(7));
        contentStream.endText();

//        logging summary大标题
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 15);
        contentStream.newLineAtOffset(startX, startY - 180);
        contentStream.showText("Logging Summary");
        contentStream.endText();
        contentStream.moveTo(startX, startY - 188);
        contentStream.lineTo(startX + width, startY - 188);
        contentStream.stroke();

//        logging summary 第一行
        contentStream.beginText();
        // Only the Trip line uses 13-point text, and it gets a 22-point drop, where the other
        // summary rows step down by 15.
        contentStream.setFont(PDType1Font.HELVETICA, 13);
        contentStream.newLineAtOffset(startX, startY - 210);
        contentStream.showText("Trip: " + info.get(8));
        contentStream.endText();

//       logging summary 第二行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 232);
        // Fields 9 and 11 hold the start and stop times, passed through TimeTool.formatSet before
        // printing.
        contentStream.showText("Start Time: " + TimeTool.formatSet(info.get(9)));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 232);
        // Fields 10, 12, 13 and 15 (highest, lowest, average and MKT) all follow the same rule:
        // convert from the device unit in field 30, then append the symbol for the global display
        // unit.
        contentStream.showText("Highest Temperature: " + CommonUtil.tempChange(info.get(10), unit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())));
        contentStream.endText();
        // Humidity fields 47 to 49 are optional. Each is printed only when the record is long
        // enough to hold it and its value is not "-", so a temperature-only record leaves the
        // third column empty.
        if (info.size() > 48 && !"-".equals(info.get(48))) {
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 2 * w, startY - 232);
            contentStream.showText("Highest Humidity: " + info.get(48) + "%");
            contentStream.endText();
        }

//         logging summary 第三行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 247);
        contentStream.showText("Stop Time: " + TimeTool.formatSet(info.get(11)));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 247);
        contentStream.showText("Lowest Temperature: " + CommonUtil.tempChange(info.get(12), unit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())));
        contentStream.endText();
        if (info.size() > 49 && !"-".equals(info.get(49))) {
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 2 * w, startY - 247);
            contentStream.showText("Lowest Humidity: " + info.get(49) + "%");
            contentStream.endText();
        }

//        logging summary 第四行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 262);
        // Trip length is derived from the log interval (field 5) and the data point count (field
        // 14).
        contentStream.showText("Trip Length: " + StringTool.getTripLength(info.get(5), info.get(14)));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 262);
        contentStream.showText("Average Temperature: " + CommonUtil.tempChange(info.get(13), unit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())));
        contentStream.endText();
        if (info.size() > 47 && !"-".equals(info.get(47))) {
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 2 * w, startY - 262);
            contentStream.showText("Average Humidity: " + info.get(47) + "%");
            contentStream.endText();
        }

//        logging summary 第五行
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 277);
        contentStream.showText("Data Point: " + info.get(14));
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w, startY - 277);
        contentStream.showText("MKT: " + CommonUtil.tempChange(info.get(15), unit) + DeviceTempUnitEnum.parseCode(Integer.valueOf(GlobalData.getUnit())));
        contentStream.endText();


//        Alarm Info 大标题
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 15);
        contentStream.newLineAtOffset(startX, startY - 312);
        contentStream.showText("Alarm Info");
        contentStream.endText();
        contentStream.moveTo(startX, startY - 320);
        contentStream.lineTo(startX + width, startY - 320);
        contentStream.stroke();

        // The alarm table uses sixths. 545.28 / 6 truncates to 90, so with the adjustments below
        // the columns start at startX plus 0, 90, 180, 250, 390 and 500.
        int w2 = (int) (width / 6f);

        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX, startY - 335);
        contentStream.showText("Alarm Limits");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + w2, startY - 335);
        contentStream.showText("Alarm Delay");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 2 * w2, startY - 335);
        contentStream.showText("Trigger Time");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        // The -20, +30 and +50 shifts make room for the long "Total Time(Over Limits)" heading.
        // Each row below uses the same x values so cells line up under their headings.
        contentStream.newLineAtOffset(startX + 3 * w2 - 20, startY - 335);
        contentStream.showText("Total Time(Over Limits)");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 4 * w2 + 30, startY - 335);
        contentStream.showText("First Trigger Time");
        contentStream.endText();
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA, 9);
        contentStream.newLineAtOffset(startX + 5 * w2 + 50, startY - 335);
        contentStream.showText("Status");
        contentStream.endText();

        //        设置虚线样式
        float[] dash = {5, 5};
        // A 5-on, 5-off dash at phase 0, together with the 0.5-point width, styles the rule under
        // the table headings. Both settings stay on the stream until changed.
        contentStream.setLineDashPattern(dash, 0);

//        设置虚线线条宽度
        contentStream.setLineWidth(0.5f);

//        绘制虚线
        contentStream.moveTo(startX, startY - 345);
        contentStream.lineTo(startX + width, startY - 345);
        contentStream.stroke();

        // 获取限制信息
        List<LimitItem> limits = StringTool.getLimits(info, xList, yList, tList);
        // Each limit item becomes one table row, so an empty list leaves only the headings and the
        // dashed rule.
        for (int i = 0; i < limits.size(); i++) {
            LimitItem item = limits.get(i);
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            // Rows start 360 points below the top and step down 15 points each: row 0 at startY -
            // 360, row 2 at startY - 390.
            contentStream.newLineAtOffset(startX, startY - 360 - 15 * i);
            contentStream.showText(item.getLable());
            contentStream.endText();

            // 延时时间组装 8h30m
            int h = item.getDelay() / 60;
            // The delay is held in minutes. For example 510 gives h = 8 and m = 30, printed as
            // "8h30m".
            int m = item.getDelay() % 60;
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + w2, startY - 360 - 15 * i);
            // A trigger value of 0 is labelled "Sin." and any other value "Cum.".
            contentStream.showText(h + "h" + m + "m" + " (" + (item.getTrigger() == 0 ? "Sin" : "Cum") + ".)");
            contentStream.endText();

            // 触发报警次数
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 2 * w2, startY - 360 - 15 * i);
            // The group count from the LimitItem fills the Trigger Time column.
            contentStream.showText(String.valueOf(item.getGroup()));
            contentStream.endText();

            // 总时间
            int alarmMin = (item.getNum() > 1 ? item.getNum() - 1 : item.getNum() > 0 ? 1 : 0) * Integer.parseInt(info.get(5));
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 3 * w2 - 20, startY - 360 - 15 * i);
            // TimeTool.getMinuteDay turns the minute total into the displayed duration text.
            contentStream.showText(TimeTool.getMinuteDay(alarmMin));
            contentStream.endText();

            // 第一次触发时间
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 4 * w2 + 30, startY - 360 - 15 * i);
            contentStream.showText(item.getTime());
            contentStream.endText();

            // 报警状态
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 9);
            contentStream.newLineAtOffset(startX + 5 * w2 + 50, startY - 360 - 15 * i);
            // The comparison is strict: a 30-minute delay with exactly 30 over-limit minutes shows
            // "OK", and 40 minutes shows "ALARM".
            contentStream.showText(alarmMin > item.getDelay() ? "ALARM" : "OK");
            contentStream.endText();

        }
        // An empty dash array restores solid lines for later strokes. The 0.5-point line width set
        // above is left in place.
        contentStream.setLineDashPattern(new float[]{}, 0);
    }


}
