/*
 * Exports a list of Log entries to an A4 PDF table saved where a save dialog says. export asks for
 * the file and picks a font: a system CJK font when GlobalData.getLanguage() is 0, otherwise
 * Helvetica Bold. It then hands the new document to drawDataWithPagination. That method measures
 * every row with calculateMultiLineTextHeight, fills each page with rows until the next one no
 * longer fits, and draws the wrapped columns with drawMultiLineText and a footer whose total comes
 * from calculateTotalPages. Measuring and drawing share one per-character wrap rule, so a measured
 * row is at least as tall as the lines later drawn in it.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.entity.Log;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfLogUtil {
    private static final Logger logger = LoggerFactory.getLogger(PdfLogUtil.class.getName());

    private static int PAGE_COUNT = 660;

    /**
     * Tries the candidate files for the current OS in order and returns the first that exists and
     * loads. An exception on a path is logged at debug level and the next path is tried. If none
     * works, Helvetica Bold is returned. The font is embedded into the given document. The os.name
     * test uses the lowercased value, so "Windows 11" matches "windows"; a name matching neither
     * mac nor windows uses the Linux paths.
     */
    static PDFont loadChineseFont(PDDocument document) {
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] fontPaths;

        if (os.contains("mac")) {
            fontPaths = new String[]{
                "/System/Library/Fonts/PingFang.ttc",
                "/System/Library/Fonts/STHeiti Light.ttc",
                "/System/Library/Fonts/Hiragino Sans GB.ttc",
                "/Library/Fonts/Songti.ttc"
            };
        } else if (os.contains("windows")) {
            fontPaths = new String[]{
                "C:/Windows/Fonts/simhei.ttf",
                "C:/Windows/Fonts/simsun.ttc",
                "C:/Windows/Fonts/msyh.ttc",
            };
        } else {
            fontPaths = new String[]{
                "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc",
                "/usr/share/fonts/truetype/noto/NotoSansCJK-Regular.ttc"
            };
        }

        for (String path : fontPaths) {
            try {
                File fontFile = new File(path);
                if (fontFile.exists()) {
                    // A collection (.ttc) holds several fonts and does not load as a single font;
                    // its first font is embedded.
                    if (path.endsWith(".ttc")) {
                        try (InputStream in = new FileInputStream(fontFile)) {
                            TrueTypeFont[] first = new TrueTypeFont[1];
                            new TrueTypeCollection(in).processAllFonts(ttf -> {
                                if (first[0] == null) first[0] = ttf;
                            });
                            // The last argument tells PDFBox to embed only the subset of glyphs
                            // actually used.
                            return PDType0Font.load(document, first[0], true);
                        }
                    }
                    // A plain .ttf is loaded directly; this overload also embeds a subset.
                    return PDType0Font.load(document, fontFile);
                }
            } catch (Exception e) {
                logger.debug("Failed to load Chinese font from: " + path, e);
            }
        }

        logger.warn("Could not load any Chinese font, using built-in font");
        return PDType1Font.HELVETICA_BOLD;
    }

    /**
     * Returns at once when the dialog is cancelled and gives a null file. Any exception from
     * loading, drawing or saving is printed, shown in an alert and logged, and try-with-resources
     * still closes the document.
     */
    public static void export(Window window, List<Log> logs) {
        FileChooser fileChooser = createFileChooser();
        File file = fileChooser.showSaveDialog(window);
        if (file == null) return;

        try (PDDocument document = new PDDocument()) {
            document.setVersion(1.4f);

            PDFont font;
            if (GlobalData.getLanguage() == 0) {
                font = loadChineseFont(document);
            } else {
                font = PDType1Font.HELVETICA_BOLD;
            }

            drawDataWithPagination(document, logs, font);

            String filePath = file.getAbsolutePath();
            // The check ignores case, so "Log.PDF" is kept as is, while "report" is saved as
            // "report.pdf".
            if (!filePath.toLowerCase().endsWith(".pdf")) {
                filePath += ".pdf";
            }
            document.save(filePath);
            AlertUtil.show(Constant.M148.text() + filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertUtil.show("Error: " + ex.getMessage());
            logger.error(ex.toString(), ex);
        }
    }

    /**
     * Lays out a four-column table inside a 25-point margin on A4 (about 595 x 842 points), with
     * one page per pass of the outer loop; an empty list adds no page. All row heights are
     * computed before drawing because every footer needs the page total.
     */
    private static void drawDataWithPagination(PDDocument document, List<Log> logs, PDFont font) throws IOException {
        float margin = 25;
        float pageWidth = PDRectangle.A4.getWidth();
        float pageHeight = PDRectangle.A4.getHeight();
        float tableWidth = pageWidth - 2 * margin;
        float tableHeight = pageHeight - 2 * margin;
        float tableX = margin;
        float tableY = margin;
        // The table is about 545 points wide, so Detail gets about 265 points and the columns
        // start at x = 25, 125, 205 and 305.
        float[] columnWidths = {100, 80, 100, tableWidth - 280}; // Time, User Name, Operate, Detail
        float[] columnX = {
            tableX,
            tableX + columnWidths[0],
            tableX + columnWidths[0] + columnWidths[1],
            tableX + columnWidths[0] + columnWidths[1] + columnWidths[2]
        };

        float headerHeight = 20;
        float footerHeight = 20;
        // Rows fill the band between the header and footer lines, about 792 - 40 = 752 points.
        float dataAreaHeight = tableHeight - headerHeight - footerHeight;

        List<Float> rowHeights = new ArrayList<>();
        for (Log log : logs) {
            // Row height follows the wrapped text of the operate and detail columns, at the widths
            // they are drawn with
            float detailHeight = Math.max(calculateMultiLineTextHeight(log.getDetail(), tableWidth - 290, font, 8),
                    calculateMultiLineTextHeight(LogOperateEnum.parseCode(log.getOperate()), 90, font, 8));
            // At size 8 each text line is 12 points, so a one-line row is 12 + 7 = 19 points and a
            // three-line detail gives 36 + 7 = 43.
            float rowHeight = Math.max(detailHeight, 12) + 7; // Add padding
            rowHeights.add(rowHeight);
        }

        int totalLogs = logs.size();
        int currentPage = 0;
        int currentLogIndex = 0;
        while (currentLogIndex < totalLogs) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);

            try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
                contentStream.setStrokingColor(Color.BLACK);
                contentStream.setLineWidth(0.5f);
                // The frame path below holds the outer borders, the lines under the header and
                // above the footer, and column separators inside the header row only; each row
                // draws its own separators.
                drawHeader(contentStream, tableX, tableY + tableHeight, tableWidth, headerHeight, columnX, font);

                contentStream.moveTo(tableX, tableY + tableHeight);
                contentStream.lineTo(tableX + tableWidth, tableY + tableHeight);

                contentStream.moveTo(tableX, tableY + tableHeight - headerHeight);
                contentStream.lineTo(tableX + tableWidth, tableY + tableHeight - headerHeight);

                contentStream.moveTo(tableX, tableY + footerHeight);
                contentStream.lineTo(tableX + tableWidth, tableY + footerHeight);

                contentStream.moveTo(tableX, tableY);
                contentStream.lineTo(tableX + tableWidth, tableY);

                contentStream.moveTo(tableX, tableY);
                contentStream.lineTo(tableX, tableY + tableHeight);

                contentStream.moveTo(tableX + tableWidth, tableY);
                contentStream.lineTo(tableX + tableWidth, tableY + tableHeight);

                for (int i = 1; i < 4; i++) {
                    contentStream.moveTo(columnX[i], tableY + tableHeight);
                    contentStream.lineTo(columnX[i], tableY + tableHeight - headerHeight);
                }

                // Strokes the frame path before the rows are drawn. Each row's lines are stroked
                // before its text is drawn.
                contentStream.stroke();
                // currentY is the top of the data area, and each row's top is found by subtracting
                // the height already used.
                float currentY = tableY + tableHeight - headerHeight;
                float usedHeight = 0;
                while (currentLogIndex < totalLogs) {
                    float rowHeight = rowHeights.get(currentLogIndex);
                    // A row that does not fit in the remaining data area starts the next page. A row
                    // taller than the whole data area is drawn alone on its page.
                    if (usedHeight + rowHeight > dataAreaHeight && usedHeight > 0) {
                        break;
                    }

                    Log log = logs.get(currentLogIndex);
                    float rowY = currentY - usedHeight;

                    // Each row strokes its bottom line and its inner separators down from rowY, so
                    // the previous row's bottom, or the header line, serves as its top.
                    contentStream.moveTo(tableX, rowY - rowHeight);
                    contentStream.lineTo(tableX + tableWidth, rowY - rowHeight);

                    for (int i = 1; i < 4; i++) {
                        contentStream.moveTo(columnX[i], rowY);
                        contentStream.lineTo(columnX[i], rowY - rowHeight);
                    }
                    contentStream.stroke();

                    contentStream.beginText();
                    contentStream.setFont(font, 8);
                    // Baselines sit 10 points under the row top; time and user name are single
                    // lines with no wrapping.
                    contentStream.newLineAtOffset(columnX[0] + 5, rowY - 10);
                    contentStream.showText(log.getTime());
                    contentStream.endText();

                    contentStream.beginText();
                    contentStream.setFont(font, 8);
                    contentStream.newLineAtOffset(columnX[1] + 5, rowY - 10);
                    contentStream.showText(log.getUserName());
                    contentStream.endText();

                    // The widths 90 and tableWidth - 290 are each 10 less than their column,
                    // leaving 5 points either side, and match the widths used when measuring.
                    drawMultiLineText(contentStream, LogOperateEnum.parseCode(log.getOperate()), columnX[2] + 5, rowY - 10, 90, font, 8);
                    drawMultiLineText(contentStream, log.getDetail(), columnX[3] + 5, rowY - 10, tableWidth - 290, font, 8);

                    usedHeight += rowHeight;
                    currentLogIndex++;
                }
                currentPage++;
                // The total is recomputed with the same break rule as the loop above, so for a
                // non-empty list it equals the number of pages made here.
                drawPageNumber(contentStream, tableX + tableWidth / 2, tableY + 8, currentPage, calculateTotalPages(rowHeights, dataAreaHeight), font);
            }
        }
    }

    private static void drawHeader(PDPageContentStream contentStream, float x, float y,
                                   float width, float height, float[] columnX, PDFont font) throws IOException {
        List<String> headers = Arrays.asList("Time", "User Name", "Option", "Detail");

        for (int i = 0; i < headers.size(); i++) {
            contentStream.beginText();
            contentStream.setFont(font, 9);
            contentStream.newLineAtOffset(columnX[i] + 5, y - 12);
            contentStream.showText(headers.get(i));
            contentStream.endText();
        }
    }

    private static void drawPageNumber(PDPageContentStream contentStream, float x, float y, int currentPage, int totalPages, PDFont font) throws IOException {
        contentStream.beginText();
        contentStream.setFont(font, 8);
        // Starting 15 points left of x roughly centres the label on the table; y = tableY + 8 puts
        // it inside the 20-point footer band.
        contentStream.newLineAtOffset(x - 15, y);
        contentStream.showText("Page " + currentPage + " / " + totalPages);
        contentStream.endText();
    }

    /**
     * Uses the same greedy wrap as drawMultiLineText: a character joins the line while it fits,
     * otherwise it starts a new line. Width in points is getStringWidth / 1000 x fontSize, so
     * 30000 units at size 8 is 240 points. Empty text still counts as one line, 12 points at size
     * 8, where drawMultiLineText returns 0.
     */
    private static float calculateMultiLineTextHeight(String text, float maxWidth, PDFont font, float fontSize) throws IOException {
        float lineHeight = fontSize * 1.5f;
        int lines = 1;
        StringBuilder currentLine = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String testLine = currentLine.toString() + c;
            float width = font.getStringWidth(testLine) / 1000 * fontSize;

            if (width > maxWidth) {
                if (currentLine.length() > 0) {
                    lines++;
                    currentLine = new StringBuilder(String.valueOf(c));
                }
            } else {
                currentLine.append(c);
            }
        }

        return lines * lineHeight;
    }

    /**
     * Replays the page-break rule over the row heights, with pageHeight receiving the data-area
     * height. With 752, rows of 400, 400 and 19 give 2 pages: 400, then 400 + 19. An empty list
     * returns 1.
     */
    private static int calculateTotalPages(List<Float> rowHeights, float pageHeight) {
        int pages = 1;
        float currentHeight = 0;

        for (float rowHeight : rowHeights) {
            if (currentHeight + rowHeight > pageHeight && currentHeight > 0) {
                pages++;
                currentHeight = rowHeight;
            } else {
                currentHeight += rowHeight;
            }
        }

        return pages;
    }

    /**
     * Draws all lines in one text object, stepping down 1.5 x fontSize before each line after the
     * first, and returns lines x lineHeight. The caller must not be inside a text object, since
     * PDFBox rejects nested beginText calls.
     */
    public static float drawMultiLineText(PDPageContentStream contentStream, String text, float startX, float startY, float maxWidth, PDFont font, float fontSize) throws IOException {
        contentStream.beginText();
        contentStream.setFont(font, fontSize);
        contentStream.newLineAtOffset(startX, startY);
        float lineHeight = fontSize * 1.5f;

        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String testLine = currentLine.toString() + c;
            float width = font.getStringWidth(testLine) / 1000 * fontSize;

            if (width > maxWidth) {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(String.valueOf(c));
                }
            } else {
                currentLine.append(c);
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                // newLineAtOffset is relative to the previous line's start, so only the downward
                // step is given.
                contentStream.newLineAtOffset(0, -lineHeight);
            }
            contentStream.showText(lines.get(i));
        }

        contentStream.endText();
        return lines.size() * lineHeight;
    }

    private static FileChooser createFileChooser() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M149.text());
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Constant.M150.text(), "*.pdf"),
                new FileChooser.ExtensionFilter(Constant.M151.text(), "*.*")
        );

        // Only on macOS does the dialog open in ~/Documents with the name data.pdf; elsewhere the
        // platform default applies.
        if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            fileChooser.setInitialDirectory(new File(System.getProperty("user.home") + "/Documents"));
            fileChooser.setInitialFileName("data.pdf");
        }

        return fileChooser;
    }

}
