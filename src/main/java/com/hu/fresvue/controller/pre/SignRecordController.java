/*
 * A dialog in which a user attaches one of their own signs to a record. setUser fills the combo
 * with the names of that user's signs from SignDao, and setData supplies the record. Confirm
 * validates the input, saves a SignRecord, logs it, and only then closes the dialog.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.db.SignRecordDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.LogUtil;

import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public class SignRecordController extends DialogController {

    @FXML
    private ComboBox<String> signComboBox;

    private Data data;
    private User user;

    /**
     * Must be called before the dialog is used, because confirm builds the record from this user;
     * the combo holds only sign names, so the chosen value is a name.
     */
    public void setUser(User user) {
        this.user = user;
        signComboBox.setItems(FXCollections.observableArrayList(SignDao.list(user.getId())
                .stream()
                .map(Sign::getName)
                .collect(Collectors.toList())));
    }

    @FXML
    private void initialize() {

    }

    /**
     * 处理确定操作
     */
    @Override
    public void handleConfirm(ActionEvent evt) {
        if (this.validateInput()) {
            // The saved record holds the user's login name and real name, the chosen sign name and
            // the record id; reading data.getId() expects setData to have been called.
            if (SignRecordDao.save(new SignRecord(user.getUserName(), user.getRealName(), signComboBox.getValue(), data.getId()))) {
                // Logging and closing happen only after a successful save; a failed save keeps the
                // dialog open.
                LogUtil.log(LogOperateEnum.EVENT22, user.getRealName(), signComboBox.getValue());
                this.setConfirmed(true);
                this.getDialogStage().close();
            } else {
                AlertUtil.showSaveFail();
            }
        }
    }

    public boolean validateInput() {
        // The sign choice is checked before the user, so a missing choice is reported first.
        if (signComboBox.getValue() == null || signComboBox.getValue().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M122.text());
            return false;
        }
        if (user == null) {
            AlertUtil.showErrorAlert(Constant.M93.text());
            return false;
        }
        return true;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
