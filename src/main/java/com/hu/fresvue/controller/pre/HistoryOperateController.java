/*
 * Drives the history toolbar. It gathers filters from the date pickers, the preset range combo and
 * the keyword field into one DataQo and broadcasts it as a HistoryEvent SearchTarget;
 * HistoryController answers by reloading and sending back a CountTarget. It also listens for the
 * table's SelectTarget and DoubleTarget events to keep the current selection in selData. It
 * switches between the list box and the detail view by firing DetailTarget and BackTarget. Remove,
 * note and import change stored data and then search again so the table refreshes.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.HistoryEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.model.DataQo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;

public class HistoryOperateController {
    @FXML
    private ComboBox<String> timeComb;
    @FXML
    private DateTimePicker startPicker;
    @FXML
    private DateTimePicker endPicker;
    @FXML
    private Button detailBtn;
    @FXML
    private Button removeBtn;
    @FXML
    private Button noteBtn;
    @FXML
    private Button importBtn;
    @FXML
    private Button backBtn;
    @FXML
    private VBox hisBox;

    /**
     * Collects filters across actions: each handler changes one field, leaves the others, and then
     * the whole object is sent again.
     */
    private DataQo qo;
    /**
     * The selection last reported by the table; it is null until the first selection or
     * double-click, which is why every action checks for null and empty.
     */
    private ObservableList<Data> selData;

    public HistoryOperateController() {
        this.qo = new DataQo();
    }

    @FXML
    private void initialize() {
        // The preset labels are added in index order 0, 1, 2, and timeSelectAction turns these
        // indices into month counts.
        timeComb.getItems().addAll(Constant.M114.text(), Constant.M115.text(), Constant.M116.text());
        // 表单变更时恢复历史列表视图
        FormEvent.getInstance().addListener(event -> {
            // Any form change restores the list view, whatever the event source is.
            if (event.getTarget() instanceof FormEvent.ChangeTarget) {
                hisBox.setVisible(true);
                backBtn.setVisible(false);
            }
        });
        // 历史表格的选择、计数与双击事件
        HistoryEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof HistoryEvent.SelectTarget) {
                // A null source is ignored and the previous selection is kept.
                if (event.getSource() != null) {
                    selData = (ObservableList<Data>) event.getSource();
                }
            } else if (event.getTarget() instanceof HistoryEvent.CountTarget) {
                // The detail and note buttons follow the row count; remove is re-enabled only for
                // users holding AUTH4, so the login listener's disabling still holds for everyone
                // else.
                int count = (int) event.getSource();
                detailBtn.setDisable(count == 0);
                noteBtn.setDisable(count == 0);
                if (GlobalData.getAuths().contains(AuthEnum.AUTH4.getCode())) {
                    removeBtn.setDisable(count == 0);
                }
            } else if (event.getTarget() instanceof HistoryEvent.DoubleTarget) {
                // A double-click replaces the selection with the single clicked row and opens the
                // detail view at once.
                selData = (ObservableList<Data>) event.getSource();
                hisBox.setVisible(false);
                backBtn.setVisible(true);
                HistoryEvent.getInstance().fireEvent(
                        new ActionEvent(selData, new HistoryEvent.DetailTarget()));
            }
        });
        UserEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof UserEvent.LoginTarget) {
                // On login, users without AUTH4 get the remove button disabled; users who hold it
                // keep whatever state the last count set.
                if (!GlobalData.getAuths().contains(AuthEnum.AUTH4.getCode())) {
                    removeBtn.setDisable(true);
                }
            }
        });
    }

    @FXML
    private void removeAction(ActionEvent event) {
        if (selData == null || selData.isEmpty()) {
            AlertUtil.show(Constant.M117.text());
            return;
        }
        if (AlertUtil.showSure(Constant.M118.text())) {
            selData.forEach(item -> {
                // && short-circuits, so the CSV file is removed only after the database row is
                // removed; each failed record raises its own error alert and the loop goes on.
                if (DataDao.remove(item.getId()) && CsvUtil.remove(item.getName())) {
                    LogUtil.log(LogOperateEnum.EVENT24, item.getName());
                } else {
                    AlertUtil.showErrorAlert(Constant.M119.text());
                }
            });
            // A single search after the loop refreshes the table for all removals.
            this.search();
        }
    }

    @FXML
    private void detailAction(ActionEvent event) {
        if (selData == null || selData.isEmpty()) {
            AlertUtil.show(Constant.M117.text());
            return;
        }
        hisBox.setVisible(false);
        backBtn.setVisible(true);
        HistoryEvent.getInstance().fireEvent(
                new ActionEvent(selData, new HistoryEvent.DetailTarget()));
    }

    @FXML
    private void backAction(ActionEvent event) {
        hisBox.setVisible(true);
        backBtn.setVisible(false);
        HistoryEvent.getInstance().fireEvent(
                new ActionEvent(selData, new HistoryEvent.BackTarget()));
    }

    @FXML
    private void noteAction(ActionEvent event) {
        if (selData == null || selData.isEmpty()) {
            AlertUtil.show(Constant.M117.text());
            return;
        }
        // Notes are edited one record at a time, so any selection of more than one row is refused.
        if (selData.size() != 1) {
            AlertUtil.show(Constant.M120.text());
            return;
        }
        // When the pair is null, nothing is shown, logged or refreshed.
        Pair<Stage, NoteEditController> pair = DialogUtil.showNoteEditDialog(timeComb.getScene().getWindow(), "/com/hu/fresvue/fxml/pre/note_edit.fxml", selData.get(0));
        if (pair != null) {
            Stage dialog = pair.getKey();
            NoteEditController controller = pair.getValue();
            dialog.showAndWait(); // 模态显示
            // 检查是否已确认
            if (controller.isConfirmed()) {
                // Logging and the refresh happen only when the dialog was confirmed, which
                // NoteEditController sets only after DataDao.note succeeds.
                LogUtil.log(LogOperateEnum.EVENT29, selData.get(0).getName());
                this.search();
            }
        }
    }

    @FXML
    private void startSelectAction(Event event) {
        // Picking a start time overrides the preset: the combo is set to "" and timeSelectAction
        // ignores empty values, so the range is not recomputed. A cleared picker stores an empty
        // start date.
        if (startPicker.getDateTimeValue() != null) {
            qo.setStartDate(TimeTool.localTimeToStr(startPicker.getDateTimeValue()));
            timeComb.setValue("");
        } else {
            qo.setStartDate("");
        }
        this.search();
    }

    @FXML
    private void endSelectAction(Event event) {
        // Works the same way as startSelectAction, but for the end bound.
        if (endPicker.getDateTimeValue() != null) {
            qo.setEndDate(TimeTool.localTimeToStr(endPicker.getDateTimeValue()));
            timeComb.setValue("");
        } else {
            qo.setEndDate("");
        }
        this.search();
    }

    @FXML
    private void timeSelectAction(ActionEvent event) {
        ComboBox<String> comboBox = (ComboBox<String>) event.getSource();
        // Skips the empty value that the date handlers put into the combo.
        if (StringTool.isNotEmpty(comboBox.getValue())) {
            int selIdx = comboBox.getSelectionModel().getSelectedIndex();
            // Selected index i becomes i + 2^i months, so index 0 gives 1, index 1 gives 3 and
            // index 2 gives 6; the first returned time becomes the start and the second the end.
            List<LocalDateTime> times =
                    TimeTool.getTimeByMonthRange(selIdx + (int) Math.pow(2, selIdx));
            qo.setStartDate(TimeTool.localTimeToStr(times.get(0)));
            qo.setEndDate(TimeTool.localTimeToStr(times.get(1)));
            // The pickers are set to the chosen range so that what they show matches the query.
            startPicker.setDateTimeValue(times.get(0));
            endPicker.setDateTimeValue(times.get(1));
            this.search();
        }
    }

    @FXML
    private void importAction(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M76.text());
        // 添加文件过滤器，仅显示 CSV 文件
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Constant.M136.text(), "*.csv")
        );
        // 显示选择文件对话框
        File selectedFile = fileChooser.showOpenDialog(detailBtn.getScene().getWindow());
        // Cancelling the chooser returns null, and nothing happens.
        if (selectedFile != null) {
            // On success the table is refreshed before the confirmation alert; on failure nothing
            // is reloaded.
            if (CsvUtil.readImport(selectedFile.getPath())) {
                this.search();
                AlertUtil.show(Constant.M195.text());
            } else {
                AlertUtil.showErrorAlert(Constant.M196.text());
            }
        }
    }

    /**
     * 关键字输入操作
     */
    @FXML
    private void keywordInputAction(ActionEvent event) {
        TextField field = (TextField) event.getSource();
        // Runs when Enter is pressed in the field; empty text sets an empty keyword and still
        // triggers a search.
        qo.setKeyword(field.getText());
        this.search();
    }

    /**
     * Every refresh goes through this event; HistoryController stores the query and reloads.
     */
    private void search() {
        HistoryEvent.getInstance().fireEvent(
                new ActionEvent(qo, new HistoryEvent.SearchTarget()));
    }

}
