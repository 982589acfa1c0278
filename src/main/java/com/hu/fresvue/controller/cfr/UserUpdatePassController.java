/*
 * Dialog that changes the logged-in user's password. It takes the user from GlobalData when it
 * loads. validateInput checks the old password against that cached user and then checks the new
 * one. The new password must be filled in, match its confirmation, have at least 6 characters, not
 * repeat a single character, and not be one ascending or descending run of digits or same-case
 * letters. On a successful save the database, the cached user and GlobalData all hold the new
 * password, and the change is logged.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;

public class UserUpdatePassController extends DialogController {

    @FXML
    private PasswordField oldPassField;
    @FXML
    private PasswordField passwordField;

    @FXML
    private PasswordField confirmPasswordField;
    @FXML
    private Button cancelBtn;

    /**
     * A user must be logged in when the dialog loads, since validateInput reads this user's
     * password.
     */
    private User user;

    @FXML
    private void initialize() {
        this.user = GlobalData.getUser();
        // Hidden by default; showCancel makes it visible, as StartupController does.
        this.cancelBtn.setVisible(false);
        this.cancelBtn.setPrefWidth(0.0);
    }

    @Override
    public void handleConfirm(ActionEvent event) {
        if (validateInput()) {
            // The cached password and GlobalData change only after the database update succeeds,
            // so the next check compares against the saved value.
            if (UserDao.updatePass(this.user.getId(), passwordField.getText())) {
                setConfirmed(true);
                getDialogStage().close();
                this.user.setPassWord(passwordField.getText());
                GlobalData.setUser(this.user);
                //记录修改密码日志
                LogUtil.log(LogOperateEnum.EVENT30, this.user.getRealName());
            } else {
                //保存失败
                AlertUtil.showSaveFail();
            }

        }
    }

    public boolean validateInput() {
        if (oldPassField.getText().isEmpty()) {
            AlertUtil.showErrorAlert(Constant.M221.text());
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

        // The old password is compared with the cached copy, not read again from the database.
        if (!this.user.getPassWord().equals(oldPassField.getText())) {
            AlertUtil.showErrorAlert(Constant.M222.text());
            return false;
        }

        // Only the first failing rule is reported: "abc" fails on length, "aaaaaa" on repetition,
        // and "123456" on sequence.
        if (passwordField.getText().length() < 6) {
            // 密码长度小于6的逻辑处理
            AlertUtil.showErrorAlert(Constant.M216.text());
            return false;
        } else if (isAllCharactersSame(passwordField.getText())) {
            // 密码的字符都相同的逻辑处理
            AlertUtil.showErrorAlert(Constant.M217.text());
            return false;
        } else if (isSequentialCharacters(passwordField.getText())) {
            // 密码是连续字符的逻辑处理
            AlertUtil.showErrorAlert(Constant.M218.text());
            return false;
        }

        return true;
    }

    private boolean isAllCharactersSame(String s) {
        // Empty or null counts as all-same, but validateInput has already rejected an empty
        // password.
        if (s == null || s.isEmpty()) return true;
        char firstChar = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != firstChar) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each string is tested as written and then reversed, so "654321" becomes "123456" and
     * matches. Mixed strings such as "123abc" or "aBcDeF" match no single class and pass.
     */
    private boolean isSequentialCharacters(String s) {
        // 检查字符是数字连续递增的逻辑
        if (isNumericSequential(s)) {
            return true;
        }

        // 检查字符是小写字母连续递增的逻辑
        if (isAlphabeticSequential(s, 'a', 'z')) {
            return true;
        }

        // 检查字符是大写字母连续递增的逻辑
        if (isAlphabeticSequential(s, 'A', 'Z')) {
            return true;
        }

        // 检查反向连续递增的数字和字母
        String reversedPassword = new StringBuilder(s).reverse().toString();

        // 反向检查数字连续递增的逻辑
        if (isNumericSequential(reversedPassword)) {
            return true;
        }

        // 反向检查小写字母连续递增的逻辑
        if (isAlphabeticSequential(reversedPassword, 'a', 'z')) {
            return true;
        }

        // 反向检查大写字母连续递增的逻辑
        if (isAlphabeticSequential(reversedPassword, 'A', 'Z')) {
            return true;
        }

        return false;
    }

    private boolean isNumericSequential(String s) {
        // 检查字符是否全部是数字且连续递增
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, which the difference test then
            // compares by code.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // 检查连续递增
        for (int i = 1; i < s.length(); i++) {
            // Steps are compared by char code, so "90" fails ('0' minus '9' is -9), and a run does
            // not wrap around.
            if (s.charAt(i) - s.charAt(i - 1) != 1) {
                return false;
            }
        }
        return true;
    }

    private boolean isAlphabeticSequential(String s, char start, char end) {
        // 检查字符是否全部是字母，且在给定范围内且连续递增
        for (int i = 0; i < s.length(); i++) {
            char currentChar = s.charAt(i);
            // Both range ends are inclusive, so 'a'..'z' keeps lowercase letters only.
            if (currentChar < start || currentChar > end) {
                return false;
            }
        }
        // 检查连续递增
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) - s.charAt(i - 1) != 1) {
                return false;
            }
        }
        return true;
    }
    public void showCancel() {
        this.cancelBtn.setVisible(true);
    }
}
