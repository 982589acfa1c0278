/*
 * Builds the log filter bar. Every change to the operation, start or end time, type boxes or
 * keyword updates one shared LogQo and immediately fires a search event carrying it, so filters
 * add up across changes. Print and export only fire events, and LogController carries them out on
 * its table.
 */
package com.hu.fresvue.controller.cfr;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.LogEvent;
import com.hu.fresvue.model.LogQo;
import com.hu.fresvue.model.OperateVo;
import com.hu.fresvue.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

public class LogOperateController {
    @FXML
    private ComboBox<OperateVo> operateComb;
    @FXML
    private DateTimePicker startPicker;
    @FXML
    private DateTimePicker endPicker;
    @FXML
    private CheckBox checkBox1;
    @FXML
    private CheckBox checkBox2;
    @FXML
    private CheckBox checkBox3;

    /**
     * This same object is sent with every search, so LogController ends up holding and reusing
     * this reference.
     */
    private LogQo qo = new LogQo();
    
    /**
     * 初始化
     */
    @FXML
    private void initialize() {
        //初始化操作类型
        operateComb.setConverter(new StringConverter<OperateVo>() {
            @Override
            public String toString(OperateVo operate) {
                // Items show their description. fromString returns null because the combo box is
                // used only for picking, not typing.
                return operate.getDesc();
            }

            @Override
            public OperateVo fromString(String string) {
                return null;
            }
        });
        operateComb.setItems(FXCollections.observableArrayList(LogOperateEnum.operates()));
        
    }

    /**
     * 开始日期改变
     */
    @FXML
    private void startSelectAction(Event event) {
    	// A cleared picker sets the start date to an empty string instead of null.
    	if(startPicker.getDateTimeValue() != null) {
    		qo.setStartDate(TimeTool.localTimeToStr(startPicker.getDateTimeValue()));
    	}else {
    		qo.setStartDate("");
    	}
    	search();
    }
    
    /**
     * 结束日期改变
     */
    @FXML
    private void endSelectAction(Event event) {
    	// A cleared end picker likewise sends an empty string.
    	if(endPicker.getDateTimeValue() != null) {
    		qo.setEndDate(TimeTool.localTimeToStr(endPicker.getDateTimeValue()));
    	}else {
    		qo.setEndDate("");
    	}
    	search();
    }
    
    /**
     * 操作改变
     */
    @FXML
    private void operateSelectAction(ActionEvent event) {
    	ComboBox<OperateVo> comboBox = (ComboBox<OperateVo>)event.getSource();
    	qo.setOperate(comboBox.getValue().getCode());
    	search();
    }
    
    /**
     * 类型改变
     */
    @FXML
    private void typeSelectAction(ActionEvent event) {
    	// Checkbox 1, 2 and 3 add log types 1, 2 and 3. With none ticked, an empty list is sent.
    	List<Integer> selectedTypes = new ArrayList<>();
        if (checkBox1.isSelected()) {
            selectedTypes.add(1);
        }
        if (checkBox2.isSelected()) {
            selectedTypes.add(2);
        }
        if (checkBox3.isSelected()) {
            selectedTypes.add(3);
        }
        qo.setTypes(selectedTypes);
        search();
    }
    
    /**
     * 关键字改变
     */
    @FXML
    private void keywordInputAction(ActionEvent event) {
    	// The keyword is taken from the text field that fired the action.
    	TextField field = (TextField)event.getSource();
    	qo.setKeyword(field.getText());
    	search();
    }
    
    /**
     * 打印日志
     */
    @FXML
    private void printAction(ActionEvent event) {
    	LogEvent.getInstance().fireEvent(new ActionEvent("", new LogEvent.PrintTarget()));
    }
    
    /**
     * 导出日志
     */
    @FXML
    private void exportAction(ActionEvent event) {
    	LogEvent.getInstance().fireEvent(new ActionEvent("", new LogEvent.ExportTarget()));
    }
    
    /**
     * 搜索
     */
    private void search() {
    	// The query object itself is the event source, and LogController's search listener reads
    	// it from there.
    	LogEvent.getInstance().fireEvent(new ActionEvent(qo, new LogEvent.SearchTarget()));
    }
}
