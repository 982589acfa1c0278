/*
 * A dialog whose confirm handler stores the id of the pressed button, marks the dialog confirmed
 * and closes it, so the caller can read getTag to learn which button was used.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controller.base.DialogController;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;

public class HistoryExportController extends DialogController {

    private String tag;

    @Override
    public void handleConfirm(ActionEvent event) {
        Button button = (Button) event.getSource();
        tag = button.getId();
        setConfirmed(true);
        this.getDialogStage().close();
    }

    public String getTag() {
        return tag;
    }
}
