/*
 * Handles the user-management buttons: add, edit, lock, unlock, reset password and signatures. It
 * works out the selected user from two UserController events. ListTarget supplies the list the
 * table shows, and IndexTarget supplies the selected row index into it. Each action needs a
 * selected user, and after a change it fires FreshTarget. That event makes the table reload, which
 * sends a new list back here.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.enums.UserStatusEnum;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.util.Pair;

public class UserOperateController {

    @FXML
    private Button lockBtn;
    @FXML
    private Button unLockBtn;

    /**
     * Last index reported by the table; -1 means no selection.
     */
    private Integer tableSelIdx;
    /**
     * Read from the database when the controller is created; replaced by every list a ListTarget
     * delivers.
     */
    private List<User> users = UserDao.list();
    private String save_update_path = "/com/hu/fresvue/fxml/cfr/user_add.fxml";
    /**
     * The selected user, or null when no valid row is selected; every action except adding checks
     * it first.
     */
    private User update;

    @FXML
    private void initialize() {
        UserEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof UserEvent.IndexTarget) {
                //获得表格中选中的行号
                this.tableSelIdx = (Integer) event.getSource();
                // Indexes outside the list clear the selection; with 3 users, index 3 or -1 both
                // give null.
                if (this.tableSelIdx>=0&&this.users.size()>this.tableSelIdx){
                    this.update = this.users.get(this.tableSelIdx);
                    // Users of type 1, the type UserAddController gives in init mode, can be
                    // neither locked nor unlocked here.
                    if (this.update.getType()==1) {
                        this.lockBtn.setDisable(true);
                        this.unLockBtn.setDisable(true);
                    } else {
                        // Lock is enabled only for users who are not locked, and unlock only for
                        // locked ones.
                        this.lockBtn.setDisable(this.update.getStatus()==UserStatusEnum.LOCK.getCode());
                        this.unLockBtn.setDisable(this.update.getStatus()!=UserStatusEnum.LOCK.getCode());
                    }
                } else {
                    this.update = null;
                }
            } else if (event.getTarget() instanceof UserEvent.ListTarget) {
                //获得表格中的用户列表
                this.users = (List<User>) event.getSource();
            }

        });
    }
    @FXML
    public void saveUserAction(ActionEvent event) {
        //添加用户
        Pair<Stage, UserAddController> modalResult = DialogUtil.showAddUserDialog(lockBtn.getScene().getWindow(), this.save_update_path);
        if (modalResult != null) {
            Stage dialog = modalResult.getKey();
            UserAddController controller = modalResult.getValue();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                // The logged name comes from the dialog's fields, which hold the name just saved.
                LogUtil.log(LogOperateEnum.EVENT6, controller.getUser().getUserName());
                UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.FreshTarget()));
            }
        }
    }

    @FXML
    public void updateUserAction(ActionEvent event) {
        if (this.update == null) {
            //提示未选中
            AlertUtil.showErrorAlert(Constant.M105.text());
            return;
        }
        // The selected user is passed along so the dialog opens filled in edit mode.
        Pair<Stage, UserAddController> modalResult = DialogUtil.showUpdateUserDialog(lockBtn.getScene().getWindow(), this.save_update_path, update);
        if (modalResult != null) {
            Stage dialog = modalResult.getKey();
            UserAddController controller = modalResult.getValue();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                LogUtil.log(LogOperateEnum.EVENT7, controller.getUser().getUserName());
                UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.FreshTarget()));
            }
        }
    }

    @FXML
    public void updatePassAction(ActionEvent event) {

    }

    @FXML
    public void operateLockAction(ActionEvent event) {
        if (this.update == null) {
            //提示未选中
            AlertUtil.showErrorAlert(Constant.M105.text());
            return;
        }
        // One handler serves both buttons: an fx:id of "unLockBtn" means unlock, and any other
        // source means lock.
        Button button = (Button) event.getSource();
        String title = Constant.M26.text();
        int status = UserStatusEnum.LOCK.getCode();
        if ("unLockBtn".equals(button.getId())) {
            title = Constant.M28.text();
            status = UserStatusEnum.NORMAL.getCode();
        }
        // The && means the database changes only after the user confirms, and the log and refresh
        // happen only if the lock call succeeds.
        if (AlertUtil.showSure(title) && UserDao.lock(this.update.getId(), status)) {
            // EVENT9 is logged for an unlock and EVENT8 for a lock.
            LogUtil.log(UserStatusEnum.NORMAL.getCode()==status ? LogOperateEnum.EVENT9 : LogOperateEnum.EVENT8, this.update.getUserName());
            UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.FreshTarget()));
        }
    }

    @FXML
    public void resetPassAction(ActionEvent event) {
        if (this.update == null) {
            //提示未选中
            AlertUtil.showErrorAlert(Constant.M105.text());
            return;
        }
        if (AlertUtil.showSure(Constant.M30.text())) {
            // reset returns the new password; a null or empty result counts as failure, and a
            // success shows it after the M106 text.
            String pwd = UserDao.reset(this.update.getId());
            if (StringTool.isNotEmpty(pwd)) {
                //重置成功
                LogUtil.log(LogOperateEnum.EVENT10, this.update.getUserName());
                AlertUtil.show(Constant.M106.text() + pwd);
            } else {
                AlertUtil.showSaveFail();
            }
        }
    }

    @FXML
    public void signAction(ActionEvent event) {
        if (this.update == null) {
            //提示未选中
            AlertUtil.showErrorAlert(Constant.M105.text());
            return;
        }
        Pair<Stage, SignController> modalResult = DialogUtil.showSignDialog(lockBtn.getScene().getWindow(), "/com/hu/fresvue/fxml/cfr/sign_table.fxml");
        if (modalResult != null) {
            //展示表格
            Stage dialog = modalResult.getKey();
            SignController controller = modalResult.getValue();
            // The selected user is handed over before initTable runs.
            controller.setUser(this.update);
            controller.initTable();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                //点击确定
            }
        }
    }

}
