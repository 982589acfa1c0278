/*
 * Dialog form that either creates a user or edits an existing one. It also creates the first user
 * when init() has switched it to setup mode. initialize fills the role box from RoleDao, and
 * handleConfirm runs validateInput before anything is written. A new user is inserted and then
 * read back by user name to get its id, which the two default signatures need. In edit mode the
 * row is updated under the id of the user passed to setUser.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.RoleDao;
import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.Role;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.TimeTool;

import java.util.List;
import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

public class UserAddController extends DialogController {

    @FXML
    private TextField usernameField;

    @FXML
    private TextField realNameField;

    @FXML
    private PasswordField passwordField;

    @FXML
    private PasswordField confirmPasswordField;

    @FXML
    private TextField positionField;

    @FXML
    private ComboBox<Role> typeComboBox;

    @FXML
    private Label titleLabel;

    @FXML
    private Label typeLabel;

    /**
     * Non-null means edit mode; only setUser sets it, and handleConfirm then updates instead of
     * inserting.
     */
    private User update;

    /**
     * Set by init(); in this mode the role box is hidden, no role is required and the type is
     * fixed at 1.
     */
    private boolean isInit = false;

    private List<Role> roles;

    @FXML
    private void initialize() {
        this.roles = RoleDao.list();
        // With no roles the box stays empty, so validateInput rejects the form with M102 unless
        // init mode is on.
        if (!this.roles.isEmpty()) {
            this.typeComboBox.setConverter(new StringConverter<Role>() {
                @Override
                public String toString(Role object) {
                    return object.getName();
                }

                @Override
                public Role fromString(String string) {
                    // The box is filled from the role list and shows names through toString; text
                    // is never turned back into a role.
                    return null;
                }
            });
            typeComboBox.getItems().addAll(this.roles);
            // A role is preselected, so the role check only fails when the list is empty.
            typeComboBox.getSelectionModel().selectFirst();
        }
    }

    @Override
    public void handleConfirm(ActionEvent event) {
        if (validateInput()) {
            User u = this.getUser();
            boolean saved;
            if (this.update==null) {
                // A new user starts with num 0, and over is set to the current database time.
                u.setNum(0);
                u.setOver(TimeTool.getDbLocalTime());
                saved = UserDao.save(u);
                //保存用户的两个签名
                u = UserDao.get(u.getUserName());
                if (u!=null) {
                    SignDao.save(Constant.M198.text(), u.getId());
                    SignDao.save(Constant.M199.text(), u.getId());
                }
            } else {
                u.setId(this.update.getId());
                saved = UserDao.update(u);
            }
            if (saved) {
                setConfirmed(true);
                getDialogStage().close();
            } else {
                //保存失败
                AlertUtil.showSaveFail();
            }

        }
    }

    public boolean validateInput() {
        if (usernameField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M91.text());
            return false;
        }

        if (passwordField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M92.text());
            return false;
        }

        if (!passwordField.getText().equals(confirmPasswordField.getText())) {
            AlertUtil.showErrorAlert(Constant.M90.text());
            return false;
        }

        if (positionField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M101.text());
            return false;
        }

        // The role check applies only outside init mode.
        if (!isInit&&typeComboBox.getValue() == null) {
            AlertUtil.showErrorAlert(Constant.M102.text());
            return false;
        }
        // Another user with the same name blocks the save; in edit mode the user's own row is
        // allowed. Editing id 5 to a name held by id 7 fails, while keeping id 5's name passes.
        User u = UserDao.exist(usernameField.getText());
        if (u!=null&&(this.update==null||!Objects.equals(u.getId(), this.update.getId()))) {
            AlertUtil.showErrorAlert(Constant.M85.text());
            return false;
        }

        return true;
    }
    /**
     * Builds a fresh User from the fields each call, with no id; call it after validateInput,
     * which ensures a role exists outside init mode.
     */
    public User getUser(){
        return new User(usernameField.getText(), passwordField.getText(),
                realNameField.getText(),positionField.getText(),isInit?1: typeComboBox.getValue().getId(),1);
    }
    public void setUser(User u){
        usernameField.setText(u.getUserName());
        passwordField.setText(u.getPassWord());
        confirmPasswordField.setText(u.getPassWord());
        realNameField.setText(u.getRealName());
        positionField.setText(u.getPosition());
        // The user's type must equal a loaded role id, or get() throws NoSuchElementException.
        typeComboBox.setValue(this.roles.stream().filter(r -> r.getId()==u.getType()).findFirst().get());
        this.update = u;
        this.titleLabel.setText(Constant.M103.text());
    }
    /**
     * Setup mode for the first user: the role controls are hidden and getUser assigns type 1.
     */
    public void init(){
        this.titleLabel.setText(Constant.M104.text());
        this.typeComboBox.setVisible(false);
        this.typeLabel.setVisible(false);
        this.isInit = true;
    }
}
