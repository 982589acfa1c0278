/*
 * A dialog for editing one record's note. setNote preloads the text and the record id. Confirm
 * saves through DataDao.note and marks the dialog confirmed and closes it only when the save
 * succeeds; otherwise the dialog stays open with a save-failure alert.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class NoteEditController extends DialogController {

    @FXML
    private TextField noteField;

    private Integer dataId;

    /**
     * 处理确定操作
     */
    @Override
    public void handleConfirm(ActionEvent evt) {
        // An empty note is rejected before any save is tried; whitespace alone passes.
        if (this.validateInput()) {
            // dataId comes from setNote, which must run before confirm.
            if (DataDao.note(dataId, noteField.getText())) {
                this.setConfirmed(true);
                this.getDialogStage().close();
            } else {
                AlertUtil.showSaveFail();
            }
        }
    }

    public boolean validateInput() {
        if (noteField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M121.text());
            return false;
        }
        return true;
    }

    public void setNote(String note, int dataId) {
        noteField.setText(note);
        this.dataId = dataId;
    }
}
