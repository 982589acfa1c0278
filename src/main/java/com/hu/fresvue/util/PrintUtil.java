package com.hu.fresvue.util;

import com.hu.fresvue.entity.Log;

import javafx.print.PrinterJob;
import javafx.scene.control.TableView;

/**
 * 打印
 */
public class PrintUtil {

    /**
     * Prints the log table on the default printer; shows an error when there is no printer or the
     * job fails.
     */
    public static void printLogs(TableView<Log> tableView) {
        PrinterJob job = PrinterJob.createPrinterJob();
        if (job == null) {
            AlertUtil.showErrorAlert(Constant.M59.text());
            return;
        }
        if (job.printPage(tableView)) {
            job.endJob();
        } else {
            AlertUtil.showErrorAlert(Constant.M59.text());
        }
    }
}
