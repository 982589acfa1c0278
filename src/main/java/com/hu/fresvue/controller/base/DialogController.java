package com.hu.fresvue.controller.base;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.stage.Stage;

/**
 * Base of the modal dialog controllers: holds the dialog stage and whether the user confirmed.
 * Subclasses override handleConfirm to validate before confirming.
 */
public abstract class DialogController {

    /**
     * Both handlers close the dialog through this field, so it must be set before the dialog is
     * shown.
     */
    private Stage dialogStage;

    private boolean confirmed = false;

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public Stage getDialogStage() {
        return dialogStage;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * 确定: marks the dialog confirmed and closes it.
     */
    @FXML
    public void handleConfirm(ActionEvent event) {
        // Set before closing, so whoever reads isConfirmed once the stage has closed sees true.
        setConfirmed(true);
        dialogStage.close();
    }

    /**
     * 取消: closes the dialog without confirming.
     */
    @FXML
    public void handleCancel(ActionEvent event) {
        dialogStage.close();
    }
}
