/*
 * Shows the settings read from a connected logger: logging interval and period, start settings,
 * quick-report settings and the configured alarm limits. It works by listening on the shared
 * FormEvent bus. A DeviceTarget event fills every label from the DeviceInfoVo it carries and lays
 * out only the alarm rows whose limits fall inside the checked bounds. A DisconnectTarget event
 * blanks the text labels and hides all six alarm rows. The controller holds no state besides its
 * injected labels, so each device event redraws the whole panel from the event alone.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.enums.DeviceLanguageEnum;
import com.hu.fresvue.enums.DeviceLimitEnum;
import com.hu.fresvue.enums.DeviceReportModelEnum;
import com.hu.fresvue.enums.DeviceStartModelEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.StringTool;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class  DeviceOperateInfoController {

    // 记录时间
    @FXML
    private Label device_log_interval;// 记录间隔
    @FXML
    private Label device_log_period;// 记录时间
    @FXML
    private Label device_temp_unit;// 温度单位
    // 启动信息
    @FXML
    private Label device_start_model;// 启动模式
    @FXML
    private Label device_start_delay;// 启动延时
    @FXML
    private Label device_trip;// 行程
    @FXML
    private Label device_utc;// UTC
    @FXML
    private Label device_btn_stop;// 按钮停止采集
    @FXML
    private Label device_repeat_start;// 重新启动采集
    @FXML
    private Label device_cycle;//循环次数
    @FXML
    private Label device_report_temp;// 快速预览报告温度控制
    @FXML
    private Label device_report_language;// 快速预览报告语言
    @FXML
    private Label device_report_model;// 快速预览报告模式
    // 报警信息
    @FXML
    private Label device_h1;// h1
    /**
     * The six alarm labels have no fixed grid row: the listener gives each shown label the next
     * free row from 16 upward. A label's text does not always match its field name; for example,
     * device_h3 is shown as H1 on humidity loggers.
     */
    @FXML
    private Label device_h2;// h2
    @FXML
    private Label device_h3;// h3
    @FXML
    private Label device_l1;// l1
    @FXML
    private Label device_l2;// l2
    @FXML
    private Label device_l3;// l3

    /**
     * FXMLLoader calls this after injecting the labels, so they are non-null by the time the
     * listener below can run.
     */
    @FXML
    private void initialize() {
        FormEvent.getInstance().addListener(e -> {
            ActionEvent event = (ActionEvent) e;
            if (event.getTarget() instanceof FormEvent.DeviceTarget) {// 设备信息
                DeviceInfoVo deviceInfoVo = (DeviceInfoVo) event.getSource();
                // Returning here leaves every label showing whatever the previous device event
                // wrote.
                if (deviceInfoVo.isShowDetail()) {// 忽略详细信息
                    return;
                }
                // 记录时间
                StringTool.fillText(device_log_interval, deviceInfoVo.getLogInterval());// 记录间隔
                // The period value is shown with the text of Constant.M107 appended as its suffix.
                StringTool.fillText(device_log_period, deviceInfoVo.getLogPeriod() + Constant.M107.text());// 记录周期
                StringTool.fillText(device_temp_unit, DeviceTempUnitEnum.parseCode(deviceInfoVo.getTempUnit()));// 温度单位
                // 启动信息
                StringTool.fillText(device_start_model, DeviceStartModelEnum.parseCode(deviceInfoVo.getStartModel()));// 启动模式
                StringTool.fillText(device_start_delay, deviceInfoVo.getStartDelay());// 启动延时
                StringTool.fillText(device_trip, deviceInfoVo.getTrip());// 行程
                StringTool.fillText(device_utc, deviceInfoVo.getUtcStr());// UTC
                // Both labels are derived from recMode. With recMode 3, 3 % 2 is 1, so this label
                // gets M81, and 3 > 1 gives M82 to the restart label. With recMode 2 it is M82 for
                // both; with 0 it is M82 here and M81 for restart.
                StringTool.fillText(device_btn_stop, deviceInfoVo.getRecMode() % 2 == 0 ? Constant.M82.text() : Constant.M81.text());// 按钮停止采集
                StringTool.fillText(device_repeat_start, deviceInfoVo.getRecMode() > 1 ? Constant.M82.text() : Constant.M81.text());// 重启采集
                StringTool.fillText(device_cycle,"-");//循环采集
                StringTool.fillText(device_report_temp, "-");// 默认快速预览报告温度控制(暂不显示)
                // The device's language code is one higher than the enum code looked up, so a
                // device value of 1 is parsed as code 0.
                StringTool.fillText(device_report_language, DeviceLanguageEnum.parseCode(deviceInfoVo.getLanguage() - 1));// 快速预览报告语言
                StringTool.fillText(device_report_model, DeviceReportModelEnum.parseCode(deviceInfoVo.getReportType()));// 快速预览报告模式
                // 报警信息
                float maxTemp = 200;// 最大温度
                float minTemp = -58;// 最小温度
                // Each shown alarm row takes this index and increments it, so visible rows pack
                // together with no gaps. For a humidity logger with H3 = 30, L1 = -60, H2 = 80 and
                // L2 = 20: H3 goes to row 16, L1 is hidden because -60 is not above -58, H2 goes
                // to row 17 and L2 to row 18.
                int index = 16;
                // Humidity loggers show at most four rows: a high and a low temperature alarm,
                // then a high and a low humidity alarm.
                if (deviceInfoVo.isHasHum()) {//温湿度
                    // On humidity loggers the device's H3 limit is labelled H1 on screen, while
                    // the non-humidity branch labels the same value H3.
                    if (deviceInfoVo.getH3() < maxTemp) {//高温报警1
                        StringTool.fillText(device_h3, "H1   > " + deviceInfoVo.getH3() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getH3Trigger())) + "   " + deviceInfoVo.getH3LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getH3LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_h3, index);
                        device_h3.setVisible(true);
                        index++;
                    } else {
                        device_h3.setVisible(false);
                    }
                    if (deviceInfoVo.getL1() > minTemp) {//低温报警1
                        StringTool.fillText(device_l1, "L1   < " + deviceInfoVo.getL1() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getL1Trigger())) + "   " + deviceInfoVo.getL1LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getL1LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_l1, index);
                        device_l1.setVisible(true);
                        index++;
                    } else {
                        device_l1.setVisible(false);
                    }
                    // Humidity limits use their own bounds: a high limit is shown only below 100
                    // and a low one only above 0. The suffix is a fixed %RH rather than the
                    // temperature unit.
                    if (deviceInfoVo.getH2() < 100f) {//湿度报警1（高湿报警值）
                        StringTool.fillText(device_h2, "H2   > " + deviceInfoVo.getH2() + "%RH   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getH2Trigger())) + "   " + deviceInfoVo.getH2LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getH2LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_h2, index);
                        device_h2.setVisible(true);
                        index++;
                    } else {
                        device_h2.setVisible(false);
                    }
                    // device_h1 is always hidden on humidity loggers, since its place is taken by
                    // the relabelled H3 row above.
                    device_h1.setVisible(false);
                    // L2 is the last row in this branch, so index is not advanced after placing
                    // it.
                    if (deviceInfoVo.getL2() > 0f) {//湿度报警2（低湿报警值）
                        StringTool.fillText(device_l2, "L2   < " + deviceInfoVo.getL2() + "%RH   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getL2Trigger())) + "   " + deviceInfoVo.getL2LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getL2LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_l2, index);
                        device_l2.setVisible(true);
                    } else {
                        device_l2.setVisible(false);
                    }
                    // device_l3 is always hidden here, so no stale row from an earlier
                    // non-humidity logger remains visible.
                    device_l3.setVisible(false);
                } else {//普通
                    // Non-humidity loggers can show up to six temperature rows in the order H3,
                    // H2, H1, L1, L2, L3. Every limit is checked against the same 200 and -58
                    // bounds.
                    if (deviceInfoVo.getH3() < maxTemp) {//高温报警1
                        StringTool.fillText(device_h3, "H3   > " + deviceInfoVo.getH3() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getH3Trigger())) + "   " + deviceInfoVo.getH3LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getH3LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_h3, index);
                        device_h3.setVisible(true);
                        index++;
                    } else {
                        device_h3.setVisible(false);
                    }
                    // Here H2 is a temperature limit with the temperature unit suffix, unlike the
                    // humidity branch where the same field is shown in %RH.
                    if (deviceInfoVo.getH2() < maxTemp) {//高温报警2
                        StringTool.fillText(device_h2, "H2   > " + deviceInfoVo.getH2() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getH2Trigger())) + "   " + deviceInfoVo.getH2LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getH2LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_h2, index);
                        device_h2.setVisible(true);
                        index++;
                    } else {
                        device_h2.setVisible(false);
                    }
                    if (deviceInfoVo.getH1() < maxTemp) {//高温报警3
                        if (deviceInfoVo.isHasHum()) {//温湿度
                            device_h1.setVisible(false);
                        } else {
                            StringTool.fillText(device_h1, "H1   > " + deviceInfoVo.getH1() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                    + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getH1Trigger())) + "   " + deviceInfoVo.getH1LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getH1LimitMinute() + Constant.M145.text());
                            GridPane.setRowIndex(device_h1, index);
                            device_h1.setVisible(true);
                            index++;
                        }
                    } else {
                        device_h1.setVisible(false);
                    }
                    if (deviceInfoVo.getL1() > minTemp) {//低温报警1
                        StringTool.fillText(device_l1, "L1   < " + deviceInfoVo.getL1() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getL1Trigger())) + "   " + deviceInfoVo.getL1LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getL1LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_l1, index);
                        device_l1.setVisible(true);
                        index++;
                    } else {
                        device_l1.setVisible(false);
                    }
                    // L2 is a temperature limit here and is checked against minTemp, not against
                    // the 0 used for humidity.
                    if (deviceInfoVo.getL2() > minTemp) {//低温报警2
                        StringTool.fillText(device_l2, "L2   < " + deviceInfoVo.getL2() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getL2Trigger())) + "   " + deviceInfoVo.getL2LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getL2LimitMinute() + Constant.M145.text());
                        GridPane.setRowIndex(device_l2, index);
                        device_l2.setVisible(true);
                        index++;
                    } else {
                        device_l2.setVisible(false);
                    }
                    // L3 is the last possible row, so index is not advanced after it is placed.
                    if (deviceInfoVo.getL3() > minTemp) {//低温报警3
                        if (deviceInfoVo.isHasHum()) {//温湿度
                            device_l3.setVisible(false);
                        } else {
                            StringTool.fillText(device_l3, "L3   < " + deviceInfoVo.getL3() + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())) + "   "
                                    + DeviceLimitEnum.parseCode(Integer.valueOf(deviceInfoVo.getL3Trigger())) + "   " + deviceInfoVo.getL3LimitHour() + Constant.M197.text() + " " + deviceInfoVo.getL3LimitMinute() + Constant.M145.text());
                            GridPane.setRowIndex(device_l3, index);
                            device_l3.setVisible(true);
                        }
                    } else {
                        device_l3.setVisible(false);
                    }
                }
            } else if (event.getTarget() instanceof FormEvent.DisconnectTarget) {// 拔出USB
                // 记录时间
                StringTool.fillText(device_log_interval, "");// 记录间隔
                // Text labels are emptied with "" rather than "-", so a disconnected device shows
                // blank fields, not placeholder dashes.
                StringTool.fillText(device_log_period, "");// 记录周期
                StringTool.fillText(device_temp_unit, "");// 温度单位
                // 启动信息
                StringTool.fillText(device_start_model, "");// 启动模式
                StringTool.fillText(device_start_delay, "");// 启动延时
                StringTool.fillText(device_trip, "");// 行程
                StringTool.fillText(device_utc, "");// UTC
                StringTool.fillText(device_btn_stop, "");// 按钮停止采集
                StringTool.fillText(device_repeat_start, "");// 重启采集
                StringTool.fillText(device_cycle, "");//循环采集
                StringTool.fillText(device_report_temp, "");// 默认快速预览报告温度控制(暂不显示)
                StringTool.fillText(device_report_language, "");// 快速预览报告语言
                StringTool.fillText(device_report_model, "");// 快速预览报告模式
                // 报警信息
                device_h1.setVisible(false);
                // Alarm labels are hidden rather than emptied; their grid row indexes stay as last
                // set until the next DeviceTarget event reassigns them.
                device_h2.setVisible(false);
                device_h3.setVisible(false);
                device_l1.setVisible(false);
                device_l2.setVisible(false);
                device_l3.setVisible(false);
            }
        });
    }
}
