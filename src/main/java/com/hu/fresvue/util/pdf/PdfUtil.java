/*
 * Builds the recording report as an A4 PDF with PDFBox. export gets the target path from a save
 * dialog, calls write, then logs the export and tells the user the result. write lays out the
 * pages in a fixed order: a header with the chart, then table pages of up to PAGE_COUNT samples
 * each, then a signature page if there are signatures. The x, y and t lists are indexed together,
 * so they must all have the same length.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfUtil {
    private static final Logger logger = LoggerFactory.getLogger(PdfUtil.class.getName());

    // Samples per table page: 110 rows in each of the 6 columns drawn by PdfTableUtil.
    private static final int PAGE_COUNT = 660;

    /**
     * Asks the user for a target file and writes the recording report. A cancelled dialog returns
     * without creating a document.
     */
    public static void export(Window window, List<String> xValues, List<Double> yValues, List<Double> tValues, Map<String, String> map, List<SignRecord> signRecords) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M149.text());
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Constant.M150.text(), "*.pdf"),
                new FileChooser.ExtensionFilter(Constant.M151.text(), "*.*")
        );
        File file = fileChooser.showSaveDialog(window);
        // A cancelled dialog returns null, and nothing is written or logged.
        if (file == null) return;

        String filePath = file.getAbsolutePath();
        // Adds ".pdf" when the user typed a name without it.
        if (!filePath.toLowerCase().endsWith(".pdf")) {
            filePath += ".pdf";
        }
        try {
            write(new File(filePath), xValues, yValues, tValues, map, signRecords);
            // Logged only after write has returned, with the report name from the map.
            LogUtil.log(LogOperateEnum.EVENT26, map.get("name"));
            AlertUtil.show(Constant.M148.text() + filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertUtil.show("Error: " + ex.getMessage());
            logger.error(ex.toString(), ex);
        }
    }

    /**
     * Page 1 holds the header and the chart, then come the data table pages of PAGE_COUNT samples
     * each, and a last page with the signatures when there are any.
     */
    static void write(File file, List<String> xValues, List<Double> yValues, List<Double> tValues, Map<String, String> map, List<SignRecord> signRecords) throws IOException {
        // Try-with-resources closes the document on every path, including when save throws.
        try (PDDocument document = new PDDocument()) {
            document.setVersion(1.4f);
            // The same font is used by the signature page.
            PDFont font = PdfLogUtil.loadChineseFont(document);
            // The built-in fallback font cannot encode the "√" of the header; Symbol can.
            PDFont topFont = font instanceof PDType0Font ? font : PDType1Font.SYMBOL;

            // A null or empty list adds no signature page.
            boolean hasSign = signRecords != null && !signRecords.isEmpty();
            // This is a ceiling division. For example, 1500 samples give (1500 + 659) / 660 = 3
            // table pages, and 0 samples give none.
            int tablePages = (xValues.size() + PAGE_COUNT - 1) / PAGE_COUNT;
            // For example, 3 table pages plus a signature page give 1 + 3 + 1 = 5 pages in total.
            int total = 1 + tablePages + (hasSign ? 1 : 0);

            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            // Each content stream is closed by its try block before the next page is started and
            // before the document is saved.
            try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
                PdfTopUtil.init(topFont, contentStream, null, xValues, yValues, tValues, map);
                PdfChatUtil.init(contentStream, xValues, yValues, tValues);
            }

            for (int i = 0; i < tablePages; i++) {
                int from = i * PAGE_COUNT;
                int to = Math.min(from + PAGE_COUNT, xValues.size());
                page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
                    // The subList views hand PdfTableUtil only this page's samples, for example
                    // 660 to 1319 when i is 1. The footer reads "(i + 2)/total", such as "3/5".
                    PdfTableUtil.init(contentStream, xValues.subList(from, to), yValues.subList(from, to), tValues.subList(from, to),
                            (i + 2) + "/" + total, map.get("name"), map.get("device"));
                }
            }

            if (hasSign) {
                page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream contentStream = new PDPageContentStream(document, page)) {
                    PdfSignUtil.init(contentStream, signRecords, font);
                }
            }

            // save runs only after every content stream is closed.
            document.save(file);
        }
    }
}
