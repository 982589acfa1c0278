/*
 * Shows stored records in a multi-select table and keeps it in step with the rest of the window
 * through singleton event buses. initTable loads rows from DataDao using the current DataQo and
 * reports the row count through HistoryEvent. It runs at startup, when a SearchTarget brings a new
 * query, after a SetEvent success, and on several FormEvent targets. Selections of one to five
 * rows are broadcast as SelectTarget and a sixth row is trimmed away, while a double-click
 * broadcasts just one row as DoubleTarget. The column factories derive display text from Data and
 * its nested DeviceInfoVo.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.HistoryEvent;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.model.DataQo;
import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.XmlUtil;
import com.sun.javafx.collections.ObservableListWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class HistoryController {

    @FXML
    private TableView<Data> historyTable;
    @FXML
    private TableColumn<Data, String> modelCol;
    @FXML
    private TableColumn<Data, String> tripCol;
    @FXML
    private TableColumn<Data, String> deviceIdCol;
    @FXML
    private TableColumn<Data, String> nameCol;
    @FXML
    private TableColumn<Data, String> startCol;
    @FXML
    private TableColumn<Data, String> countCol;
    @FXML
    private TableColumn<Data, String> maxTempCol;
    @FXML
    private TableColumn<Data, String> minTempCol;
    @FXML
    private TableColumn<Data, String> maxHumCol;
    @FXML
    private TableColumn<Data, String> minHumCol;
    @FXML
    private TableColumn<Data, String> locationCol;
    @FXML
    private TableColumn<Data, String> noteCol;

    /**
     * Current query, read by initTable and replaced by the DataQo carried on each SearchTarget
     * event, so reloads triggered by other events reuse the last search filters.
     */
    private DataQo qo;

    public HistoryController() {
        this.qo = new DataQo();
    }

    @FXML
    private void initialize() {
        // 绑定表格列与数据属性
        modelCol.setCellValueFactory(new PropertyValueFactory<>("model"));
        // Trip and device id come from the nested DeviceInfoVo; a missing object or an empty value
        // gives an empty cell, otherwise the trimmed text is shown.
        tripCol.setCellValueFactory(cellData -> {
            DeviceInfoVo vo = cellData.getValue().deviceInfoVo();
            if (vo != null && StringTool.isNotEmpty(vo.getTrip())) {
                return new SimpleStringProperty(vo.getTrip().trim());
            } else {
                return new SimpleStringProperty("");
            }
        });
        deviceIdCol.setCellValueFactory(cellData -> {
            DeviceInfoVo vo = cellData.getValue().deviceInfoVo();
            if (vo != null && StringTool.isNotEmpty(vo.getDeviceId())) {
                return new SimpleStringProperty(vo.getDeviceId().trim());
            } else {
                return new SimpleStringProperty("");
            }
        });
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        startCol.setCellValueFactory(new PropertyValueFactory<>("startTime"));
        // Numeric fields are wrapped as strings so every column can share the String cell type.
        countCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(String.valueOf(cellData.getValue().getCount()));
        });
        maxTempCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(String.valueOf(cellData.getValue().getMaxTemp()));
        });
        minTempCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(String.valueOf(cellData.getValue().getMinTemp()));
        });
        // A humidity of -1 is shown as "-"; any other value, including 0, is printed as is.
        maxHumCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(cellData.getValue().getMaxHum() == -1 ? "-" : String.valueOf(cellData.getValue().getMaxHum()));
        });
        minHumCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(cellData.getValue().getMinHum() == -1 ? "-" : String.valueOf(cellData.getValue().getMinHum()));
        });
        // The location text is always M111, with "/" and M112 appended only when the record has a
        // non-empty URL.
        locationCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(Constant.M111.text() + (StringTool.isNotEmpty(cellData.getValue().getUrl()) ? "/" + Constant.M112.text() : ""));
        });
        noteCol.setCellValueFactory(new PropertyValueFactory<>("note"));

        historyTable.setPlaceholder(new Label(Constant.M152.text()));

        // 设置多项选择模式
        historyTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The note column gets the width left over after the preferred widths of the other eleven
        // columns, with a floor of 300; for example, a 1200-wide table with 1000 already used
        // gives 200, which is raised to 300.
        historyTable.widthProperty().addListener((obs, oldVal, newVal) -> {
            //表格宽度变动后重新计算备注列宽度
            double noteWidth = historyTable.getWidth() - modelCol.getPrefWidth()
                    - tripCol.getPrefWidth()
                    - deviceIdCol.getPrefWidth()
                    - nameCol.getPrefWidth()
                    - startCol.getPrefWidth()
                    - countCol.getPrefWidth()
                    - maxTempCol.getPrefWidth()
                    - minTempCol.getPrefWidth()
                    - maxHumCol.getPrefWidth()
                    - minHumCol.getPrefWidth()
                    - locationCol.getPrefWidth();
            if (noteWidth < 300) {
                noteWidth = 300;
            }
            noteCol.setPrefWidth(noteWidth);
        });
        // 阻止 Ctrl+A 全选表格
        historyTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // isShortcutDown matches the platform's shortcut key, and consuming the event in a
            // filter stops it before the table's own key handling sees it.
            if (event.isShortcutDown() && event.getCode() == KeyCode.A) {
                event.consume();
            }
        });
        // A custom row is installed only when a button colour is configured; it paints selected
        // rows in that colour and clears the inline style on deselect, and otherwise the default
        // row look stays.
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        if (StringTool.isNotEmpty(btnColor)) {
            historyTable.setRowFactory(tv -> new TableRow<Data>() {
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
        // Data form events reload the table unless the source, which must be a Map, carries a
        // "detail" key.
        FormEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof FormEvent.DataTarget) {
                Map<String, String> map = (Map) event.getSource();
                if (!map.containsKey("detail")) {
                    initTable();
                }
            }
        });
        // 中间核心区表格选择事件绑定
        historyTable.getSelectionModel().getSelectedItems().addListener((ListChangeListener<Data>) change -> {
            // Clearing the selection also raises a change with an empty list; that change is
            // skipped, so SelectTarget is sent only for one to five rows.
            if (!change.getList().isEmpty()) {
                // 强制检查选择数量，最多允许 5 行
                if (change.getList().size() < 6) {
                    // The event source is Change.getList(), which is the table's selected-items
                    // list itself rather than a snapshot.
                    HistoryEvent.getInstance().fireEvent(
                            new ActionEvent(change.getList().isEmpty() ? null : change.getList(),
                                    new HistoryEvent.SelectTarget())
                    );
                } else {
                    // 如果用户点击了第 6 行或更多，使用 Platform.runLater 清除它
                    // The focused row, the one just clicked, goes first; a range of many rows
                    // selected at once also loses every row past the fifth.
                    Platform.runLater(() -> {
                        List<Integer> rows = new ArrayList<>(historyTable.getSelectionModel().getSelectedIndices());
                        rows.remove(Integer.valueOf(historyTable.getSelectionModel().getFocusedIndex()));
                        // Re-selecting the kept rows one by one re-enters this listener with one
                        // to five rows each time, so SelectTarget fires once per row and the last
                        // event carries the final selection.
                        historyTable.getSelectionModel().clearSelection();
                        rows.stream().limit(5).forEach(historyTable.getSelectionModel()::select);
                        AlertUtil.show(Constant.M113.text());
                    });
                }
            }
        });
        // 设置双击事件
        historyTable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) { // 双击事件
                // getSelectedItem gives the most recently selected row, so when several rows are
                // selected only that one is sent; wrapping it in a list gives DoubleTarget the
                // same payload type as SelectTarget.
                Data data = historyTable.getSelectionModel().getSelectedItem();
                if (data != null) {
                    ObservableList<Data> selData;
                    List<Data> dataList = new ArrayList<>();
                    dataList.add(data);
                    selData = new ObservableListWrapper<>(dataList);
                    HistoryEvent.getInstance().fireEvent(
                            new ActionEvent(selData, new HistoryEvent.DoubleTarget()));
                }
            }
        });

        //事件监听
        HistoryEvent.getInstance().addListener(event -> {
            // Receives the queries fired by HistoryOperateController.search and reloads with them.
            if (event.getTarget() instanceof HistoryEvent.SearchTarget) {
                this.qo = (DataQo) event.getSource();
                this.initTable();
            }
        });
        //设置成功后刷新表格
        SetEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof SetEvent.SuccessTarget) {
                this.initTable();
            }
        });
        //设置改变后重新初始化表格
        FormEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof FormEvent.SettingsChangedTarget) {
                // Settings changes reload later on the FX application thread through runLater,
                // while the other reloads run inside the event dispatch.
                Platform.runLater(() -> {
                    this.initTable();
                });
            }
        });
        //变更类型为 2 时刷新表格
        FormEvent.getInstance().addListener(event -> {
            if (event.getTarget() instanceof FormEvent.ChangeTarget) {
                // Only a ChangeTarget whose source is the Integer 2 reloads the table; other
                // values are ignored.
                if (Integer.valueOf(2).equals(event.getSource())) {
                    this.initTable();
                }
            }
        });
        //初始化表格
        this.initTable();
    }

    /**
     * 初始化表格数据
     */
    private void initTable() {
        //删除 CSV 文件已缺失的记录
        DataDao.removeRecordsMissingCsvFiles();
        // Pruning runs before listing, so records whose CSV files are gone are neither shown nor
        // counted.
        List<Data> dataList = DataDao.list(qo);
        // A new list is set on every reload; the size sent afterwards as CountTarget is what
        // HistoryOperateController uses to enable or disable its buttons.
        historyTable.setItems(FXCollections.observableArrayList(dataList));
        //返回记录条数
        HistoryEvent.getInstance().fireEvent(
                new ActionEvent(dataList.size(), new HistoryEvent.CountTarget()));
    }

}
