/*
 * Shows all users in a table and keeps other controllers informed about it through UserEvent. Four
 * columns read User properties directly, and the status column turns the status code into a name.
 * Each reload from UserDao sends the new list as a ListTarget. Each change of selection sends the
 * row index as an IndexTarget. Together these let UserOperateController find the selected user. A
 * FreshTarget from any source reloads the table.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.UserStatusEnum;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.XmlUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class UserController {

    @FXML
    private TableView<User> userTable;

    @FXML
    private TableColumn<User, String> userCol;

    @FXML
    private TableColumn<User, String> nameCol;
    @FXML
    private TableColumn<User, String> posCol;
    @FXML
    private TableColumn<User, String> typeCol;
    @FXML
    private TableColumn<User, String> statusCol;
    /**
     * The same list object is handed to listeners and shown by the table, so both see the same row
     * order.
     */
    private ObservableList<User> users;
    @FXML
    private void initialize() {
        this.userCol.setCellValueFactory(new PropertyValueFactory<>("userName"));
        this.nameCol.setCellValueFactory(new PropertyValueFactory<>("realName"));
        this.posCol.setCellValueFactory(new PropertyValueFactory<>("position"));
        // PropertyValueFactory finds the value through the matching property or getter, here
        // getTypeName.
        this.typeCol.setCellValueFactory(new PropertyValueFactory<>("typeName"));
        userTable.setPlaceholder(new Label(Constant.M152.text())); // 设置为空时展示的 label
        this.statusCol.setCellValueFactory(cellData -> {
            // The status code is shown as the name UserStatusEnum.parseCode returns.
            String statusName = UserStatusEnum.parseCode(cellData.getValue().getStatus());
            return new SimpleStringProperty(statusName);
        });
        // The event source is the new index, which JavaFX sets to -1 when nothing is selected.
        userTable.getSelectionModel().selectedIndexProperty().addListener(
                (observable, oldValue, newValue) -> UserEvent.getInstance().fireEvent(new ActionEvent(newValue, new UserEvent.IndexTarget()))
        );
        // Adding, editing, locking and first-time setup all fire FreshTarget, which reloads the
        // rows from the database.
        UserEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof UserEvent.FreshTarget){
                initTable();
            }
        });
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        // The custom row style is used only when a button color is configured; otherwise the
        // default selection look stays.
        if (StringTool.isNotEmpty(btnColor)) {
            userTable.setRowFactory(tableView -> new TableRow<User>() {
                @Override
                public void updateSelected(boolean selected) {
                    super.updateSelected(selected);
                    if (selected) {
                        setStyle("-fx-background-color: " + btnColor + ";");
                    } else {
                        // The style is cleared on deselection because rows are reused and would
                        // otherwise keep the color.
                        setStyle("");
                    }
                }
            });

        }
        initTable();
    }

    private void getUsers(){
        this.users = FXCollections.observableArrayList(UserDao.list());
        // Sends the list before the table is filled, so listeners index into the same list the
        // table shows, which a sort reorders in place.
        UserEvent.getInstance().fireEvent(new ActionEvent(this.users, new UserEvent.ListTarget()));
    }
    private void initTable() {
        getUsers();
        userTable.setItems(this.users);
    }
}
