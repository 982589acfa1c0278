/*
 * Runs the start-up tab of the user area. Checking the box turns on start-up mode by creating the
 * first user, and the links let that user log in, log out or change the password. First-time setup
 * goes through showInitDialog. It builds the role, signature, log and sign-record tables, saves
 * the CFR_STARTUP setting as "ON" and logs the new user in. The logged-in user is shared through
 * GlobalData, and each login or logout fires a UserEvent LoginTarget. The listener from initialize
 * answers these events by redrawing the links from GlobalData, but only while the setting is "ON".
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.LogDao;
import com.hu.fresvue.db.RoleDao;
import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.db.SignRecordDao;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.enums.DefaultRoleEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.model.AuthVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;

import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.util.Pair;

public class StartupController {
    @FXML
    private CheckBox checkBox;
    @FXML
    private Hyperlink loginLink;
    @FXML
    private Label loginLabel;
    @FXML
    private Hyperlink exitLink;
    @FXML
    private Hyperlink updateLink;
    private String update_pass_path = "/com/hu/fresvue/fxml/cfr/update_pass.fxml";
    /**
     * Local copy of the logged-in user, which exitAction reads to log who left; showLoginDialog
     * sets it, and after showInitDialog the LoginTarget listener fills it from GlobalData.
     */
    private User user;
    @FXML
    private void initialize() {
        //设置是否永久显示
        EventHandler<ActionEvent> loginListener = event -> {
            // Events for any other target pass through this listener with no effect.
            if (event.getTarget() instanceof UserEvent.LoginTarget) {
                // With the literal first, a missing (null) setting just leaves the tab as the FXML
                // built it.
                if ("ON".equals(ConfigUtil.get(ConfigKey.CFR_STARTUP)) ) {
                    checkBox.setSelected(true);
                    // Once start-up mode is stored, the box cannot be unchecked again.
                    checkBox.setDisable(true);
                    this.user = GlobalData.getUser();
                    // After a logout GlobalData holds null, so only the login link is offered;
                    // exitAction hides the exit link and label itself.
                    if (this.user==null){
                        loginLink.setVisible(true);
                        updateLink.setVisible(false);
                    } else {
                        loginLink.setVisible(false);
                        exitLink.setVisible(true);
                        loginLabel.setVisible(true);
                        updateLink.setVisible(true);
                        // The label reads the M87 text followed by the user's real name.
                        loginLabel.setText(Constant.M87.text() + this.user.getRealName());
                    }
                }
            }
        };
        UserEvent.getInstance().addListener(loginListener);
        // The tab shows the stored mode from the start: a cancelled start-up login fires no LoginTarget.
        loginListener.handle(new ActionEvent(false, new UserEvent.LoginTarget()));
    }

    /**
     * Only checking the box does anything; unchecking it is ignored, and showInitDialog unchecks
     * it again whenever setup is not completed.
     */
    @FXML
    private void checkAction(ActionEvent event) {
        //点击选择框
        if (checkBox.isSelected()){
            //打开添加用户窗口
            showInitDialog();
        }
    }

    @FXML
    private void loginAction(ActionEvent event) {
        // An empty user table means there is no one to log in as, so the first user is created
        // instead.
        if (UserDao.list().isEmpty()){
            //打开添加用户窗口
            showInitDialog();
        } else {
            //显示登录窗口
            showLoginDialog();
        }
    }

    @FXML
    private void exitAction(ActionEvent event) {
        loginLink.setVisible(true);
        loginLabel.setVisible(false);
        exitLink.setVisible(false);
        // this.user is read before GlobalData is cleared, so this needs a prior login; the exit
        // link is only made visible on paths that set a user.
        LogUtil.log(LogOperateEnum.EVENT12, this.user.getUserName());
        //修改全局变量GlobalData.getUser()
        GlobalData.setUser(null);
        // The LoginTarget reaches the listener from initialize, which finds no user in GlobalData
        // and hides the password link.
        UserEvent.getInstance().fireEvent(new ActionEvent(true, new UserEvent.LoginTarget()));
    }

    @FXML
    private void updateAction(ActionEvent event) {
        //修改密码
        Pair<Stage, UserUpdatePassController> modalResult = DialogUtil.showUpdatePassDialog(updateLink.getScene().getWindow(), update_pass_path);
        if (modalResult != null) {
            Stage dialog = modalResult.getKey();
            UserUpdatePassController controller = modalResult.getValue();
            // The dialog's initialize hides its cancel button, so it is shown here before the
            // dialog opens.
            controller.showCancel();
            dialog.showAndWait();
            // The M2 message appears only when the dialog confirmed a saved password.
            if (controller.isConfirmed()) {
                //展示更新成功
                AlertUtil.show(Constant.M2.text());
            }
        }

    }

    /**
     * 打开初始化窗口
     * 点击什么都没有做，取消了选择框的选项
     */
    private void showInitDialog() {
        // On a null result nothing happens and the box stays checked.
        Pair<Stage, UserAddController> modalResult = DialogUtil.showInitUserDialog(checkBox.getScene().getWindow(), "/com/hu/fresvue/fxml/cfr/user_add.fxml");
        if (modalResult != null) {
            Stage dialog = modalResult.getKey();
            UserAddController controller = modalResult.getValue();
            // The dialog saves the administrator's two default signatures, so their table must exist first.
            SignDao.createTable();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                loginLink.setVisible(true);
                //点击了确定
                initDb();
                //存文本，开机自动登录
                boolean saved = ConfigUtil.save(ConfigKey.CFR_STARTUP, "ON");
                if (saved) {
                    checkBox.setDisable(true);
                    User u = controller.getUser();
                    // The id is read back from the row the dialog saved.
                    u.setId(UserDao.get(u.getUserName()).getId());
                    loginLink.setVisible(false);
                    loginLabel.setText(Constant.M87.text() + u.getRealName());
                    loginLabel.setVisible(true);
                    exitLink.setVisible(true);
                    // the log entry needs the logged-in user
                    GlobalData.setUser(u);
                    LogUtil.log(LogOperateEnum.EVENT11, u.getUserName(), Constant.M89.text());
                    //修改全局变量GlobalData.getUser()
                    GlobalData.setUser(u);
                    // Both events fire after GlobalData holds the user: the LoginTarget lets the
                    // initialize listener copy it into this.user for exitAction, and the
                    // FreshTarget reloads the user table.
                    UserEvent.getInstance().fireEvent(new ActionEvent(false, new UserEvent.LoginTarget()));
                    UserEvent.getInstance().fireEvent(new ActionEvent(false, new UserEvent.FreshTarget()));
                } else {
                    //重置选择框
                    checkBox.setSelected(false);
                    AlertUtil.showSaveFail();
                }
            } else {
                //重置选择框
                checkBox.setSelected(false);
            }
        }
    }

    /**
     * 打开登录窗口
     */
    private void showLoginDialog() {
        Pair<Stage, CfrLoginController> modalResult = DialogUtil.showCfrLoginDialog(checkBox.getScene().getWindow(), "/com/hu/fresvue/fxml/cfr/cfr_login.fxml");
        if (modalResult != null) {
            Stage dialog = modalResult.getKey();
            CfrLoginController controller = modalResult.getValue();
            dialog.showAndWait();
            // A cancelled dialog, or a confirmed one that returns no user, changes nothing.
            if (controller.isConfirmed()) {
                this.user = controller.getUser();
                if (this.user!=null) {
                    //获得用户正确
                    //修改全局变量GlobalData.getUser()
                    GlobalData.setUser(this.user);
                    loginLink.setVisible(false);
                    loginLabel.setText(Constant.M87.text() + this.user.getRealName());
                    loginLabel.setVisible(true);
                    exitLink.setVisible(true);
                    LogUtil.log(LogOperateEnum.EVENT11, this.user.getUserName(), Constant.M89.text());
                    //修改全局变量GlobalData.getUser()
                    GlobalData.setUser(this.user);
                    UserEvent.getInstance().fireEvent(new ActionEvent(false, new UserEvent.LoginTarget()));
                }
            }
        }
    }

    /**
     * 初始化数据库表
     */
    private void initDb() {
        RoleDao.createTable();
        SignDao.createTable();
        LogDao.createTable();
        SignRecordDao.createTable();
        // Role R1 gets every code from AuthEnum.auths() joined with commas, so codes A and B
        // become "A,B"; R2 and R3 start with an empty code list.
        RoleDao.saveDef(DefaultRoleEnum.R1.getDesc(), AuthEnum.auths().stream().map(AuthVo::getCode).collect(Collectors.joining(",")));
        RoleDao.saveDef(DefaultRoleEnum.R2.getDesc(), "");
        RoleDao.saveDef(DefaultRoleEnum.R3.getDesc(), "");
        // RoleTarget is fired only after all three default roles are saved.
        UserEvent.getInstance().fireEvent(new ActionEvent(false, new UserEvent.RoleTarget()));
    }

}
