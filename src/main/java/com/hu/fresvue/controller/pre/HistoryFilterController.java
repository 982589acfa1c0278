/*
 * A modal dialog for a start and end date-time. setDate preloads the pickers from strings, and
 * confirm only marks the dialog confirmed and closes it. The caller then reads getStart and
 * getEnd, which format the picker values through TimeTool.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.util.TimeTool;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;

public class HistoryFilterController extends DialogController {

    @FXML
    private DateTimePicker startPicker;
    @FXML
    private DateTimePicker endPicker;

    @FXML
    private void initialize() {
        ColumnConstraints columnConstraints1 = new ColumnConstraints();
        columnConstraints1.setPrefWidth(100);
        ColumnConstraints columnConstraints2 = new ColumnConstraints();
        columnConstraints2.setPrefWidth(20);
        columnConstraints1 = new ColumnConstraints();
        columnConstraints2.setPrefWidth(100);
    }

    /**
     * 处理确定操作
     */
    @Override
    public void handleConfirm(ActionEvent evt) {
        this.setConfirmed(true);
        this.getDialogStage().close();
    }

    public String getStart() {
        return TimeTool.localTimeToStr(startPicker.getDateTimeValue());
    }

    public String getEnd() {
        return TimeTool.localTimeToStr(endPicker.getDateTimeValue());
    }

    /**
     * Both arguments must be non-null, since isEmpty is called on them directly; an empty string
     * leaves that picker unchanged.
     */
    public void setDate(String start, String end) {
        if (!start.isEmpty()) {
            startPicker.setDateTimeValue(TimeTool.strToLocalTime(start));
        }
        if (!end.isEmpty()) {
            endPicker.setDateTimeValue(TimeTool.strToLocalTime(end));
        }
    }
}
