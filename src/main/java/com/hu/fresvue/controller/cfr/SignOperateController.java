/*
 * Handles the sign tab's add, edit and remove buttons without a table of its own. It listens to
 * SignEvent: ListTarget events replace its copy of the list, and IndexTarget events pick the
 * selected sign from that copy by index. Edit and remove therefore act on whatever the tab's table
 * last reported. After each successful change it fires FreshTarget, which makes the tables reload
 * and broadcast again.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.SignDao;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.SignEvent;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.util.Pair;

public class SignOperateController {

    @FXML
    private Button saveBtn;

    private String save_update_path = "/com/hu/fresvue/fxml/cfr/sign_add.fxml";
    /**
     * Sign matched to the last broadcast index; null when nothing valid is selected, which blocks
     * edit and remove.
     */
    private Sign update;
    private Integer tableSelIdx;
    /**
     * Loaded once at construction for user id 1 and used until the first ListTarget event replaces
     * it.
     */
    private List<Sign> signs = SignDao.list(1);
    @FXML
    private void initialize() {
        // 表格选中广播和列表广播
        SignEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof SignEvent.IndexTarget) {
                tableSelIdx = (Integer) event.getSource();
                // The index is used only if it falls inside the current list; e.g. -1 for no
                // selection, or 3 with three signs, both clear update.
                if (tableSelIdx >= 0 && signs.size() > tableSelIdx) {
                    update = signs.get(tableSelIdx);
                } else {
                    update = null;
                }
            }else if (event.getTarget() instanceof SignEvent.ListTarget) {
                // The broadcast list is kept by reference, so it stays the same list object the
                // table shows.
                signs = (List<Sign>) event.getSource();
            }
        });
    }

    @FXML
    public void saveSignAction(ActionEvent event) {
        Pair<Stage, SignAddController> pair = DialogUtil.showAddSignDialog(saveBtn.getScene().getWindow(),save_update_path);
        if (pair != null) {
            Stage dialog = pair.getKey();
            SignAddController controller = pair.getValue();
            // The tab acts on the logged-in user's signs.
            controller.setUserId(GlobalData.getUser().getId());
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                //log
                LogUtil.log(LogOperateEnum.EVENT13, GlobalData.getUser().getRealName(), controller.getSign().getName());
                SignEvent.getInstance().fireEvent(new ActionEvent(true, new SignEvent.FreshTarget()));
            }
        }
    }

    @FXML
    public void updateSignAction(ActionEvent event) {
        if (update == null) {
            AlertUtil.showErrorAlert(Constant.M86.text());
            return;
        }
        // Edit starts from update, the sign last matched to the table selection, and saves against
        // the logged-in user's id.
        Pair<Stage, SignAddController> pair = DialogUtil.showUpdateSignDialog(saveBtn.getScene().getWindow(),save_update_path, update);
        if (pair != null) {
            Stage dialog = pair.getKey();
            SignAddController controller = pair.getValue();
            controller.setUserId(GlobalData.getUser().getId());
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                //log
                LogUtil.log(LogOperateEnum.EVENT14, controller.getSign().getName());
                SignEvent.getInstance().fireEvent(new ActionEvent(true, new SignEvent.FreshTarget()));
            }
        }
    }

    @FXML
    public void removeSignAction(ActionEvent event) {
        if (update == null) {
            AlertUtil.showErrorAlert(Constant.M86.text());
            return;
        }
        // Removal asks for confirmation first and deletes by the selected sign's id.
        if (AlertUtil.showSure(Constant.M40.text())) {
            if (SignDao.remove(this.update.getId())) {
                //log
                LogUtil.log(LogOperateEnum.EVENT28,update.getName());
                SignEvent.getInstance().fireEvent(new ActionEvent(true, new SignEvent.FreshTarget()));
            }
        }
    }

}
