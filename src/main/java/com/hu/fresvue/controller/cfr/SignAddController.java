/*
 * Dialog form for creating a sign, or renaming an existing one, for a given user id. Callers set
 * the user id, and call setSign when editing, before the dialog is shown. handleConfirm then
 * validates the name and saves or updates through SignDao. On success it marks the dialog
 * confirmed and closes it, so the caller can read isConfirmed and getSign.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;

import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class SignAddController extends DialogController {

    @FXML
    private TextField nameField;
    @FXML
    private Label titleLabel;

    /**
     * Sign being edited; null means the form creates a new sign.
     */
    private Sign update = null;
    private int userId;//入库用
    @Override
    public void handleConfirm(ActionEvent event) {
        if (validateInput()) {
            Sign sign = getSign();
            boolean saved;
            if (update == null) {
                saved = SignDao.save(sign.getName(), userId);
            } else {
                // getSign always builds id 0, so the edited record's id is copied in before
                // updating.
                sign.setId(update.getId());
                saved = SignDao.update(sign);
            }

            if (saved) {
                setConfirmed(true);
                getDialogStage().close();
            } else {
                AlertUtil.showSaveFail();
            }
        }
    }

    public boolean validateInput() {
        if (nameField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M84.text());
            return false;
        }
        // A sign with the same name for this user blocks saving unless it is the one being edited;
        // e.g. editing id 7 and keeping its name finds id 7 and passes.
        Sign old = SignDao.exist(nameField.getText(), userId);
        if (old != null) {
            if (update == null || !Objects.equals(old.getId(), update.getId())) {
                AlertUtil.showErrorAlert(Constant.M85.text());
                return false;
            }
        }
        return true;
    }

    public Sign getSign() {
        return new Sign(0, nameField.getText());
    }

    public void setSign(Sign sign) {
        nameField.setText(sign.getName());
        update = sign;
        titleLabel.setText(Constant.M38.text());
    }

    public void setUserId(int userId){
        this.userId =userId;
    }

}
