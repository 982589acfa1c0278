/*
 * Shows one user's signs in a table with per-row edit and remove buttons, and adds new signs up to
 * a limit of five. The same controller serves two places. With no dialog stage it is the sign
 * tab's table: it follows the logged-in user and broadcasts its list and selection through
 * SignEvent for the tab's buttons. With a dialog stage it lists the user passed to setUser.
 * setUser must run before the add action or the row buttons are used, since they read user and
 * signs. Any SignEvent FreshTarget makes every instance reload its own user's list.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controller.base.DialogController;
import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.SignEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.XmlUtil;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;
import javafx.util.Pair;

public class SignController extends DialogController {

    @FXML
    private TableView<Sign> tableView;
    @FXML
    private TableColumn<Sign, Integer> editCol;//选项
    @FXML
    private TableColumn<Sign, Integer> removeCol;//选项
    @FXML
    private TableColumn<Sign, String> nameCol;


    private ObservableList<Sign> signs;
    private User user;
    /**
     * FXML for the dialog used both to add and to edit a sign.
     */
    private String save_update_path = "/com/hu/fresvue/fxml/cfr/sign_add.fxml";

    @FXML
    private void initialize() {
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));

        // Add edit and remove options to the table
        editCol.setCellFactory(column -> {
            return new TableCell<Sign, Integer>() {
                // One button per cell. updateItem shows it only on rows backed by a sign, and the
                // handler looks the sign up by the cell's current row index because cells are
                // reused across rows.
                private final Button btn = new Button(Constant.M177.text());

                {
                    btn.setOnAction(event -> {
                        Sign sign = getTableView().getItems().get(getIndex());
                        showUpdate(sign);
                    });
                }

                @Override
                protected void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);
                    setGraphic(empty ? null : btn);
                }
            };
        });
        // Same cell pattern as the edit column, but the button goes through showRemove.
        removeCol.setCellFactory(column -> {
            return new TableCell<Sign, Integer>() {
                private final Button btn = new Button(Constant.M178.text());
                {
                    btn.setOnAction(event -> {
                        Sign sign = getTableView().getItems().get(getIndex());
                        showRemove(sign);
                    });
                }

                @Override
                protected void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);
                    setGraphic(empty ? null : btn);
                }
            };
        });

        tableView.setPlaceholder(new Label(Constant.M152.text()));

        // 注册监听器
        SignEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof SignEvent.FreshTarget) {
                initTable();
            }
        });
        // The sign tab's table (no dialog stage) lists the logged-in user's signs; a logout leaves
        // no user to list.
        UserEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof UserEvent.LoginTarget && getDialogStage() == null && GlobalData.getUser() != null) {
                setUser(GlobalData.getUser());
            }
        });
        // 选中对象广播
        tableView.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->{
            // Broadcasts the selected index, with -1 when nothing is selected; listeners match it
            // against the list sent with ListTarget. Only the sign tab's table feeds the tab's
            // buttons; a user's Signatures dialog keeps listening after it closes.
            if (getDialogStage() == null)
                SignEvent.getInstance().fireEvent(new ActionEvent(newValue, new SignEvent.IndexTarget()));
        });
        // Selected rows take the configured button colour; clearing the style on deselection
        // matters because rows are reused.
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        if (StringTool.isNotEmpty(btnColor)) {

            tableView.setRowFactory(table -> new TableRow<Sign>() {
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
    }

    /**
     * Reads the user's signs fresh from SignDao on each call, so user must already be set.
     */
    private void getSigns(){
        signs = FXCollections.observableArrayList(SignDao.list(user.getId()));
        // Sends the fresh list before the table items are replaced; the table shows this same
        // list and sorts it in place, so listeners see the same order as the rows.
        if (getDialogStage() == null)
            SignEvent.getInstance().fireEvent(new ActionEvent(signs, new SignEvent.ListTarget()));
    }
    public void initTable(){
        getSigns();
        tableView.setItems(signs);
    }
    /**
     * Stores the user and loads the table immediately.
     */
    public void setUser(User user){
        this.user = user;
        initTable();
    }
    @Override
    public void handleConfirm(ActionEvent event) {
        // At most five signs per user: with five already listed, the alert shows and no dialog
        // opens; with four, one more may be added.
        if (signs.size() >= 5) {
            AlertUtil.show(Constant.M179.text());
            return;
        }
        Pair<Stage, SignAddController> pair = DialogUtil.showAddSignDialog(tableView.getScene().getWindow(),save_update_path);
        if (pair != null) {

            Stage dialog = pair.getKey();
            SignAddController controller = pair.getValue();
            // The user id is passed before showAndWait because SignAddController checks for
            // duplicate names and saves against it.
            controller.setUserId(user.getId());
            dialog.showAndWait();
            // Only a confirmed dialog means a sign was saved; the log uses the name typed in the
            // form.
            if (controller.isConfirmed()) {
                //log
                LogUtil.log(LogOperateEnum.EVENT13,user.getRealName(),controller.getSign().getName());
                initTable();
            }
        }
    }

    /**
     * Same flow as adding, but the dialog starts filled from the given sign, so confirming renames
     * it instead of creating one; no count limit applies here.
     */
    public void showUpdate(Sign sign) {
        Pair<Stage, SignAddController> pair = DialogUtil.showUpdateSignDialog(tableView.getScene().getWindow(),save_update_path, sign);
        if (pair != null) {

            Stage dialog = pair.getKey();
            SignAddController controller = pair.getValue();
            controller.setUserId(user.getId());
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                //log
                LogUtil.log(LogOperateEnum.EVENT14,controller.getSign().getName());
                initTable();
            }
        }
    }

    /**
     * After a confirmed removal, a FreshTarget event reloads the tables instead of a direct
     * initTable call, so every listening instance and the tab's buttons see the shorter list.
     */
    public void showRemove(Sign sign) {
        if (AlertUtil.showSure(Constant.M40.text())) {
            if (SignDao.remove(sign.getId())) {
                //log
                LogUtil.log(LogOperateEnum.EVENT28, sign.getName());
                SignEvent.getInstance().fireEvent(new ActionEvent(true, new SignEvent.FreshTarget()));
            }
        }
    }


}
