/*
 * Draws a signature table of SignRecord rows onto a content stream the caller supplies, inside A4
 * margins. init fixes the table's area, and drawFrame draws everything: a box of 20-point rows,
 * the centred title, the column labels, the separators and each record's text. The rows are a
 * title row, a header row and then one row per record. Nothing here adds a page or closes the
 * stream.
 */
package com.hu.fresvue.util.pdf;

import com.hu.fresvue.entity.SignRecord;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PdfSignUtil {
    /**
     * The top edge is at chartY + chartHeight, about 50 + 757 = 807 points. drawFrame uses only
     * that top, the left edge and the width, as the box grows downward with the record count.
     */
    public static void init(PDPageContentStream contentStream, List<SignRecord> signRecords, PDFont font) throws IOException {
        float margin = 25;
        float chartWidth = PDRectangle.A4.getWidth() - 2 * margin;
        float chartHeight = PDRectangle.A4.getHeight() - 2 * margin - 35;
        float chartX = margin;
        float chartY = margin + 25;

        // drawFrame strokes each part of its path before the text that follows it, since a PDF
        // path may not be interrupted by text.
        drawFrame(contentStream, chartX, chartY, chartWidth, chartHeight, signRecords, font);
    }

    private static void drawFrame(PDPageContentStream contentStream, float x, float y, float width,
                                  float height, List<SignRecord> signRecords, PDFont font) throws IOException {
        contentStream.setStrokingColor(Color.BLACK);
        contentStream.setLineWidth(1);
        // count adds the title and header rows, so the box is 20 x count points tall; three
        // records give count 5 and a 100-point box.
        int count = signRecords.size() + 2;

        contentStream.moveTo(x, y + height);
        contentStream.lineTo(x + width, y + height);
        contentStream.moveTo(x + width, y + height);
        contentStream.lineTo(x + width, y + height - 20 * count);
        contentStream.moveTo(x + width, y + height - 20 * count);
        contentStream.lineTo(x, y + height - 20 * count);
        contentStream.moveTo(x, y + height - 20 * count);
        contentStream.lineTo(x, y + height);
        contentStream.moveTo(x, y + height - 20);
        contentStream.lineTo(x + width, y + height - 20);
        contentStream.stroke();

        String title = "Signature";
        // The title is centred using its width in the font and size it is drawn with.
        float titleWidth = PDType1Font.HELVETICA_BOLD.getStringWidth(title) / 1000 * 8;
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 8);
        contentStream.newLineAtOffset(x + (width - titleWidth) / 2, y + height - 14);
        contentStream.showText(title);
        contentStream.endText();

        List<String> ths = Arrays.asList("No.", "User Name", "Full Name", "Endorsement", "Time");
        // Columns start 0, 50, 150 and 250 points in. The last offset also subtracts x, so with a
        // width of about 545 and x of 25, Time starts about 440 points in.
        float[] columnOffsets = new float[]{0, 50, 150, 250, width - 80 - x};
        for (int i = 0; i < 5; i ++) {
            String label = ths.get(i);
            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.newLineAtOffset(x + columnOffsets[i] + 10, y + height - 34);
            contentStream.showText(label);
            contentStream.endText();
            // Separators stop at the title row's lower line, so the title spans the full width.
            if (i > 0) {
                contentStream.moveTo(x + columnOffsets[i], y + height - 20 * count);
                contentStream.lineTo(x + columnOffsets[i], y + height - 20);
                contentStream.stroke();
            }
        }

        for (int i = 0; i < signRecords.size(); i++) {
            SignRecord record = signRecords.get(i);

            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            // Record i's baseline is 54 + 20i below the top, 14 points into its row, the same
            // inset as the header labels at 34.
            contentStream.newLineAtOffset(x + columnOffsets[0] + 10, y + height - i * 20- 54);
            contentStream.showText(String.valueOf(i + 1));
            contentStream.endText();

            contentStream.beginText();
            // User name, full name and endorsement use the caller's font; number and time always
            // use Helvetica.
            contentStream.setFont(font, 8);
            contentStream.newLineAtOffset(x + columnOffsets[1] + 10, y + height - i * 20 - 54);
            contentStream.showText(record.getUserName());
            contentStream.endText();

            contentStream.beginText();
            contentStream.setFont(font, 8);
            contentStream.newLineAtOffset(x + columnOffsets[2] + 10, y + height - i * 20 - 54);
            contentStream.showText(record.getRealName());
            contentStream.endText();

            contentStream.beginText();
            contentStream.setFont(font, 8);
            contentStream.newLineAtOffset(x + columnOffsets[3] + 10, y + height - i * 20 - 54);
            contentStream.showText(record.getSign());
            contentStream.endText();

            contentStream.beginText();
            contentStream.setFont(PDType1Font.HELVETICA, 8);
            contentStream.newLineAtOffset(x + columnOffsets[4] + 10, y + height - i * 20 - 54);
            contentStream.showText(record.getTime());
            contentStream.endText();

            // This is the top of record i's row, 40 + 20i below the top. For i = 0 it closes the
            // header row, and the last row's bottom is the box edge.
            contentStream.moveTo(x, y + height - i * 20 - 40);
            contentStream.lineTo(x + width, y + height - i * 20 - 40);
            contentStream.stroke();
        }
    }
}
