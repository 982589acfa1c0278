/*
 * Turns the log table's rows into text lines and pages them through java.awt.print. Each page
 * draws the slice of lines that fits its printable height.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.entity.Log;
import com.hu.fresvue.enums.LogOperateEnum;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableView;

/**
 * 打印
 */
public class PrintUtil {

    /**
     * Vertical step in points (1/72 inch). It also decides how many lines fit on a page.
     */
    private static final int LINE_HEIGHT = 12;

    /**
     * Prints every row of the log table as text lines on the default printer, as many pages as it
     * takes; shows an error when there is no printer or the job fails.
     */
    public static void printLogs(TableView<Log> tableView) {
        List<String> lines = new ArrayList<>();
        for (Log log : tableView.getItems()) {
            lines.add(log.getTime() + "(UTC" + log.getUtc() + ")   " + log.getUserName() + "   "
                    + LogOperateEnum.parseCode(log.getOperate()) + "   " + log.getDetail());
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // A null print service means no printer was found, so the job is not started.
        if (job.getPrintService() == null) {
            AlertUtil.showErrorAlert(Constant.M59.text());
            return;
        }
        // The page is worked out from its index alone, because the print system may call a
        // Printable more than once for the same page.
        job.setPrintable((graphics, format, page) -> {
            int perPage = (int) (format.getImageableHeight() / LINE_HEIGHT);
            if (page * perPage >= lines.size()) {
                return Printable.NO_SUCH_PAGE;
            }
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
            graphics.setColor(Color.BLACK);
            // Starts one line down because drawString places text on its baseline.
            int y = (int) format.getImageableY() + LINE_HEIGHT;
            for (int i = page * perPage; i < Math.min(lines.size(), (page + 1) * perPage); i++) {
                graphics.drawString(lines.get(i), (int) format.getImageableX(), y);
                y += LINE_HEIGHT;
            }
            return Printable.PAGE_EXISTS;
        });
        try {
            job.print();
        } catch (PrinterException e) {
            AlertUtil.showErrorAlert(Constant.M59.text());
        }
    }
}
