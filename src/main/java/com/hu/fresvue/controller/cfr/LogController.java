/*
 * Shows the system log table and keeps it in step with the filter bar. LogOperateController sends
 * search, export and print requests over the log event bus. A search replaces the query and
 * reloads rows from the database. Export writes the last loaded list to PDF, and print prints the
 * table. The table also reloads whenever the log tab is opened, so entries written since the last
 * load appear.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.db.LogDao;
import com.hu.fresvue.entity.Log;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.LogEvent;
import com.hu.fresvue.model.LogQo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.PrintUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.XmlUtil;
import com.hu.fresvue.util.pdf.PdfLogUtil;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class LogController {
    @FXML
    private TableView<Log> tableView;
    @FXML
    private TableColumn<Log, Integer> typeCol;
    @FXML
    private TableColumn<Log, String> timeCol;
    @FXML
    private TableColumn<Log, String> userCol;
    @FXML
    private TableColumn<Log, String> operateCol;
    @FXML
    private TableColumn<Log, String> detailCol;

    /**
     * The current filter. It is replaced by each search event's source, and starts out empty
     * before any search.
     */
    private LogQo qo = new LogQo();
    /**
     * The rows from the last load. Export uses this list, not the table's possibly re-sorted
     * items.
     */
    private List<Log> logs;
    
    
    @FXML
    private void initialize() {
        typeCol.setCellValueFactory(new PropertyValueFactory<>("type"));
        // The stored operation code is turned into its display text through the enum.
        operateCol.setCellValueFactory(cellData -> new SimpleStringProperty(LogOperateEnum.parseCode(cellData.getValue().getOperate())));
        // The time column joins the stored time with its UTC offset in parentheses.
        timeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getTime() + "(UTC" + cellData.getValue().getUtc() + ")"));
        userCol.setCellValueFactory(new PropertyValueFactory<>("userName"));
        detailCol.setCellValueFactory(new PropertyValueFactory<>("detail"));
        tableView.setPlaceholder(new Label(Constant.M152.text()));
        //设置列宽度自适应，所占比例不变
        tableView.widthProperty().addListener((obs, oldVal, newVal) -> {
        	typeCol.setPrefWidth(newVal.doubleValue() * 0.1);
        	timeCol.setPrefWidth(newVal.doubleValue() * 0.3);
        	userCol.setPrefWidth(newVal.doubleValue() * 0.2);
        	operateCol.setPrefWidth(newVal.doubleValue() * 0.2);
        	detailCol.setPrefWidth(newVal.doubleValue() * 0.3);
        });
        //设置选中行颜色
        String btnColor = XmlUtil.getInstance().getBtnBackColor();
        if(StringTool.isNotEmpty(btnColor)) {
        	// A custom row factory is installed only when a color is configured. It paints the
        	// selected row inline and clears the style when the row is deselected.
        	tableView.setRowFactory(tv -> new TableRow<Log>() {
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
        //LogEvent
        LogEvent.getInstance().addListener(event->{
            if(event.getTarget() instanceof LogEvent.SearchTarget) {//搜索
                qo = (LogQo)event.getSource();
                initTable();
            }else if(event.getTarget() instanceof LogEvent.ExportTarget) {//导出
            	// The export dialog is owned by the table's window, which exists only once the
            	// table is in a scene.
            	PdfLogUtil.export(tableView.getScene().getWindow(), logs);
            }else if(event.getTarget() instanceof LogEvent.PrintTarget) {//打印
            	PrintUtil.printLogs(tableView);
            }
        });
        //FormEvent
        FormEvent.getInstance().addListener(event->{
            if(event.getTarget() instanceof FormEvent.JumpTarget) {//跳转
                String id = (String)event.getSource();
                // Only the log tab's id triggers a reload. Other tab ids are ignored here.
                if("logTab".equals(id)) {//跳转到当前页面
                    initTable();
                }
            }
        });
        //初始化表格项
        initTable();
    }

    /**
     * 初始化表格项
     */
    private void initTable() {
        // The filter is read from qo at call time, so set qo before calling this.
        logs = LogDao.list(qo);
        tableView.setItems(FXCollections.observableArrayList(logs));
    }

}
