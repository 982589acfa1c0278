/*
 * Lets a user pick a role from a combo box and move authority entries between two tables,
 * unselected and selected, saving the role's comma-joined authority codes after each move.
 * initData fills the combo box from RoleDao, then adds a trailing id-0 entry that opens a dialog
 * for creating a role instead of selecting one. Picking a real role stores it in the role field,
 * which initAuth, addAction and subAction all read, so a role must be chosen before either button
 * can act. The role list reloads whenever a UserEvent with a RoleTarget is fired.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.RoleDao;
import com.hu.fresvue.entity.Role;
import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.model.AuthVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.XmlUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.StringConverter;

public class RoleController {

    @FXML
    private ComboBox<Role> roleBox;
    @FXML
    private Button addBtn;
    @FXML
    private Button subBtn;
    @FXML
    private TableView<AuthVo> unTable;
    @FXML
    private TableView<AuthVo> selTable;
    @FXML
    private TableColumn<AuthVo, String> unCol;
    @FXML
    private TableColumn<AuthVo, String> selCol;

    /**
     * Role currently chosen in roleBox; its auth string is overwritten after each successful save,
     * so initAuth can sort the codes without another database read.
     */
    private Role role;

    @FXML
    private void initialize() {
        selTable.setPlaceholder(new Label(Constant.M152.text()));
        unTable.setPlaceholder(new Label(Constant.M152.text()));

        // Selected rows of both tables get the configured button colour as background; with no
        // colour configured, the row factories are left at their defaults.
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        if (StringTool.isNotEmpty(btnColor)) {

            unTable.setRowFactory(table -> new TableRow<AuthVo>() {
                @Override
                public void updateSelected(boolean selected) {
                    super.updateSelected(selected);

                    // Clearing the style on deselection is needed because rows are reused;
                    // otherwise a row would keep the colour after losing selection.
                    if (selected) {
                        setStyle("-fx-background-color: " + btnColor + ";");
                    } else {
                        setStyle("");
                    }
                }
            });
            selTable.setRowFactory(table -> new TableRow<AuthVo>() {
                @Override
                public void updateSelected(boolean selected) {
                    super.updateSelected(selected);

                    if (selected) {
                        setStyle("-fx-background-color: " + btnColor + ";");
                    } else {
                        setStyle("");
                    }
                }
            });
        }

        initData();

        // Only toString matters for display; any text turned back into a Role yields null.
        roleBox.setConverter(new StringConverter<Role>() {
            @Override
            public String toString(Role role) {
                return role.getName();
            }

            @Override
            public Role fromString(String string) {
                return null;
            }
        });

        unCol.setCellValueFactory(new PropertyValueFactory<>("desc"));
        selCol.setCellValueFactory(new PropertyValueFactory<>("desc"));

        UserEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof UserEvent.RoleTarget) {
                initData();
            }
        });
    }

    private void initData() {
        List<Role> list = RoleDao.list();
        ObservableList<Role> observableList = FXCollections.observableArrayList(list);
        // Sentinel entry with id 0, added after the stored roles; roleChange treats id 0 as a
        // request to create a role, not as a real role.
        observableList.add(new Role(0, Constant.M98.text(), "", 0));
        roleBox.setItems(observableList);
    }

    @FXML
    private void roleChange() {
        role = roleBox.getValue();
        if (role != null) {
            // Choosing the sentinel opens the create dialog and disables both buttons, since there
            // is no real role to edit.
            if (role.getId() == 0) {
                showAddDialog();
                addBtn.setDisable(true);
                subBtn.setDisable(true);
            } else {
                // Role id 1 can be selected and viewed, but its authorities cannot be changed
                // here.
                addBtn.setDisable(role.getId() == 1);
                subBtn.setDisable(role.getId() == 1);
                // The contains calls in initAuth would throw on a null string, so a missing auth
                // value is treated as no authorities.
                if (role.getAuth() == null) {
                    role.setAuth("");
                }
                initAuth();
            }
        }
    }

    private void initAuth() {
        // Table items are replaced later on the JavaFX application thread, after the current event
        // handling returns.
        Platform.runLater(() -> {
            List<AuthVo> all = AuthEnum.auths();
            // Each AuthEnum entry lands in exactly one table: selected when its code occurs inside
            // the role's auth string, otherwise unselected.
            List<AuthVo> sel = all.stream().filter(authVo -> role.getAuth().contains(authVo.getCode())).collect(Collectors.toList());
            List<AuthVo> un = all.stream().filter(authVo -> !role.getAuth().contains(authVo.getCode())).collect(Collectors.toList());

            unTable.setItems(FXCollections.observableArrayList(un));
            selTable.setItems(FXCollections.observableArrayList(sel));
        });
    }

    @FXML
    private void addAction(ActionEvent event) {
        AuthVo authVo = unTable.getSelectionModel().getSelectedItem();
        if (authVo == null) {
            AlertUtil.showErrorAlert(Constant.M99.text());
            return;
        }
        // Starts from the codes currently shown as selected and appends the chosen one; e.g. shown
        // A,B plus chosen C saves "A,B,C". The contains check keeps a code from being written
        // twice.
        List<String> list = selTable.getItems().stream().map(AuthVo::getCode).collect(Collectors.toList());
        if (!list.contains(authVo.getCode())) {
            list.add(authVo.getCode());
        }
        String auths = String.join(",", list);
        // The cached auth, log and tables change only when the database update reports success, so
        // a failed save leaves the screen showing the old state.
        if (RoleDao.auth(role.getId(), auths)) {
            role.setAuth(auths);
            //log
            LogUtil.log(LogOperateEnum.EVENT16);
            initAuth();
            // 自己
            if (role.getId() == GlobalData.getUser().getType()) {
                GlobalData.setAuths(list);
            }
        }
    }

    @FXML
    private void subAction(ActionEvent event) {
        AuthVo authVo = selTable.getSelectionModel().getSelectedItem();
        if (authVo == null) {
            AlertUtil.showErrorAlert(Constant.M99.text());
            return;
        }
        // Rebuilds the code list from the selected table minus the chosen entry; e.g. shown A,B,C
        // with B chosen saves "A,C". Removing the only code saves an empty string.
        String auths = selTable.getItems().stream().filter(o -> !o.getCode().equals(authVo.getCode())).map(AuthVo::getCode).collect(Collectors.joining(","));
        if (RoleDao.auth(role.getId(), auths)) {
            role.setAuth(auths);
            //log
            LogUtil.log(LogOperateEnum.EVENT16);
            initAuth();
            // 自己
            if (role.getId() == GlobalData.getUser().getType()) {
                // An empty auths string splits into a one-element list holding an empty string.
                GlobalData.setAuths(Arrays.asList(auths.split(",")));
            }
        }
    }

    /**
     * Asks for a role name; cancelling or closing gives an empty Optional and nothing is saved. A
     * successful save reloads the combo box, so the new role appears before the sentinel.
     */
    private void showAddDialog() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(Constant.M98.text());
        dialog.setHeaderText(Constant.M100.text());
        dialog.setContentText(Constant.M83.text());

        Optional<String> result = dialog.showAndWait();
        result.ifPresent(name -> {
            if (RoleDao.save(name)) {
                initData();
            }
        });
    }
}
