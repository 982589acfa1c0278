package com.hu.fresvue.controller.pre;

import com.hu.fresvue.enums.DeviceStatusEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.UsbUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.util.Pair;

/**
 * 设备信息控制器
 */
public class DeviceInfoController {

	@FXML
	private Label device_model;// 仪器型号
	@FXML
	private Label device_time;// 仪器时间
	@FXML
	private Label device_id;// 仪器序列号
	@FXML
	private Label device_version;// 仪器固件版本号
	@FXML
	private Label device_status;// 仪器状态
	@FXML
	private Label device_start;// 仪器启动时间
	@FXML
	private Label device_end;// 仪器停止时间
	@FXML
	private Label device_max_temp;// 仪器最高温度
	@FXML
	private Label device_min_temp;// 仪器最低温度
	@FXML
	private Label device_max_hum;// 仪器最高湿度
	@FXML
	private Label device_min_hum;// 仪器最低湿度
	@FXML
	private Label device_avg_temp;// 仪器平均温度
	@FXML
	private Label device_avg_hum;// 仪器平均湿度
	@FXML
	private Label device_mkt;// 仪器MKT
	@FXML
	private Button reloadBtn;// 重新读取按钮
	@FXML
	private Button stopBtn;// 停止采集按钮

	private DeviceInfoVo deviceInfoVo;// 仪器信息
	private Timer timer;// 定时器
	private String sysTime;// 系统时间
	private Map<String, String> oriMap;// 原始数据

	/**
	 * 初始化
	 */
	@FXML
	private void initialize() {
		FormEvent.getInstance().addListener(e -> {
			ActionEvent event = (ActionEvent) e;
			if (event.getTarget() instanceof FormEvent.DeviceTarget) {// 仪器信息改变
				deviceInfoVo = (DeviceInfoVo) event.getSource();
				if (deviceInfoVo.isHasRead()) {
					// Only a completed read resets the ticking clock; a DeviceInfoVo that has not
					// been read leaves sysTime as it was.
					// kept in the stored format, so the ticking clock survives a change of the display format
					sysTime = TimeTool.formatDb(deviceInfoVo.getSystemTime());// 同步仪器时间
				}
				StringTool.fillText(device_model, deviceInfoVo.getModel());
				StringTool.fillText(device_time, StringTool.isNotEmpty(deviceInfoVo.getSystemTime()) ? deviceInfoVo.getSystemTime() : "-");
				StringTool.fillText(device_id, deviceInfoVo.getDeviceId());
				StringTool.fillText(device_version, deviceInfoVo.getVersion());
				StringTool.fillText(device_status, DeviceStatusEnum.parseCode(deviceInfoVo.getStatus()));
			} else if (event.getTarget() instanceof FormEvent.DataTarget) {// 仪器数据改变
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) event.getSource();
				oriMap = map;
				fillData(map);
				// A data event flagged detail "1" locks both buttons, and they stay locked until a
				// Connect or Change event re-enables them.
				if (map.containsKey("detail") && "1".equals(map.get("detail"))) {
					reloadBtn.setDisable(true);// 已选择查看详细记录,禁用重新下载按钮
					stopBtn.setDisable(true);// 已选择查看详细记录,禁用停止采集按钮
				}
			} else if (event.getTarget() instanceof FormEvent.FilterTarget) {// 报告选择改变
				Object object = event.getSource();
				Map<String, String> map;
				// A FilterTarget whose source is not a Map means "restore the unfiltered data", so
				// the last DataTarget map is reused; if none has arrived yet nothing is drawn.
				if (object instanceof Map) {
					map = (Map<String, String>) event.getSource();
				} else {
					map = oriMap;
				}
				if (map != null) {
					fillData(map);
				}
			} else if (event.getTarget() instanceof FormEvent.ConnectTarget) {// USB插入
				// CFR-ALL, 需要登录才能读取仪器
				if (!(GlobalData.isCfr() && GlobalData.getUser() == null)) {
					// Deferred to the FX thread because showRead blocks in showAndWait and the
					// listener may be called off that thread.
					Platform.runLater(() -> {
						this.showRead();// 显示读取信息界面
						reloadBtn.setDisable(false);
						showStop();
					});
				}
			} else if (event.getTarget() instanceof FormEvent.DisconnectTarget) {// USB拔出
				// 禁用按钮
				reloadBtn.setDisable(true);
				stopBtn.setDisable(true);
				sysTime = null;
				fillEmpty();// 清空仪器信息和数据
				if (deviceInfoVo != null) {
					LogUtil.log(LogOperateEnum.EVENT5, deviceInfoVo.getModel(), deviceInfoVo.getDeviceId());
				}
			} else if (event.getTarget() instanceof FormEvent.ChangeTarget) {// 设备信息改变
				int op = (int) event.getSource();
				if (UsbUtil.isConnected()) {// USB已连接,显示停止采集按钮
					showStop();
					// Only op 1 allows re-reading; any other value leaves the reload button
					// disabled even while connected.
					reloadBtn.setDisable(op != 1);// op不为1时禁用重新读取按钮
				} else {// 禁用按钮
					reloadBtn.setDisable(true);
					stopBtn.setDisable(true);
				}
			} else if (event.getTarget() instanceof FormEvent.CloseTarget) {// 系统关闭
				// The timer thread is not a daemon, so without this cancel it would keep the JVM
				// alive after the window closes.
				if (timer != null) {
					timer.cancel();//取消定时器
				}
			} else if (event.getTarget() instanceof FormEvent.SettingsChangedTarget) {// 系统配置改变
				// Re-renders the stored data so unit suffixes follow the new settings; fillData
				// needs deviceInfoVo for the temperature unit, hence the guard.
				if (deviceInfoVo != null) {
					Platform.runLater(() -> {
						if (oriMap != null) {
							this.fillData(oriMap);// 填充数据
						}
					});
				}
			}
		});

		// 创建定时器,仅在USB已连接且已有系统时间时每秒刷新仪器时间
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Both checks are needed: after a disconnect sysTime is cleared, so the clock
				// stops even if the timer keeps firing; before the first read there is no time to
				// advance.
				if (UsbUtil.isConnected() && StringTool.isNotEmpty(sysTime)) {
					Platform.runLater(() -> {
						// Advances the cached device time by one second per tick instead of
						// re-reading the device, so the shown clock drifts from the instrument
						// only by timer jitter. The update runs on the FX thread, which keeps
						// sysTime reads and writes on one thread with the event handlers; a
						// disconnect handled since the check above has cleared it.
						if (StringTool.isNotEmpty(sysTime)) {
							sysTime = TimeTool.formatDb(TimeTool.strToLocalTime(sysTime).plusSeconds(1));
							StringTool.fillText(device_time, TimeTool.formatSet(sysTime));
						}
					});
				}
			}
		}, 0, 1000);

	}

	/**
	 * 显示停止采集按钮
	 */
	private void showStop() {
		// The stop button is enabled only while the device reports RUN; with no device info it is
		// always disabled.
		if (deviceInfoVo != null && DeviceStatusEnum.RUN.getCode() == deviceInfoVo.getStatus()) {// 仪器信息不为空且仪器处于启动状态,显示停止采集按钮
			stopBtn.setDisable(false);
		} else {
			stopBtn.setDisable(true);
		}
	}

	/**
	 * 填充采集数据
	 *
	 * @param map 采集数据
	 */
	private void fillData(Map<String, String> map) {
		StringTool.fillText(device_start, TimeTool.formatSet(map.get("start")));// 启动时间
		StringTool.fillText(device_end, TimeTool.formatSet(map.get("end")));// 结束时间
		// deviceInfoVo must be non-null here, and getTempUnit must parse as an integer, or this
		// throws. Temperature values always get the unit suffix, even when the value is "-",
		// unlike the humidity fields.
		StringTool.fillText(device_max_temp, map.get("maxTemp") + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())));// 最高温度
		StringTool.fillText(device_min_temp, map.get("minTemp") + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())));// 最低温度
		// A "-" placeholder is shown bare; any other value gets "%RH", e.g. "45.2" shows as
		// "45.2%RH".
		StringTool.fillText(device_max_hum, map.get("maxHum") + ("-".equals(map.get("maxHum")) ? "" : "%RH"));// 最高湿度
		StringTool.fillText(device_min_hum, map.get("minHum") + ("-".equals(map.get("minHum")) ? "" : "%RH"));// 最低湿度
		StringTool.fillText(device_avg_temp, map.get("avgTemp") + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())));// 平均温度
		StringTool.fillText(device_avg_hum, map.get("avgHum") + ("-".equals(map.get("avgHum")) ? "" : "%RH"));// 平均湿度
		StringTool.fillText(device_mkt, map.get("mkt") + DeviceTempUnitEnum.parseCode(Integer.valueOf(deviceInfoVo.getTempUnit())));// MKT
	}

	/**
	 * 清空仪器信息和数据
	 */
	private void fillEmpty() {
		StringTool.fillText(device_model, "");
		StringTool.fillText(device_time, "");
		StringTool.fillText(device_id, "");
		StringTool.fillText(device_version, "");
		StringTool.fillText(device_status, "");
		StringTool.fillText(device_start, "");// 启动时间
		StringTool.fillText(device_end, "");// 结束时间
		StringTool.fillText(device_max_temp, "");// 最高温度
		StringTool.fillText(device_min_temp, "");// 最低温度
		StringTool.fillText(device_max_hum, "");// 最高湿度
		StringTool.fillText(device_min_hum, "");// 最低湿度
		StringTool.fillText(device_avg_temp, "");// 平均温度
		StringTool.fillText(device_avg_hum, "");// 平均湿度
		StringTool.fillText(device_mkt, "");// MKT
	}

	/**
	 * 显示读取信息界面(模态)
	 */
	public void showRead() {
		// device_id must already be in a scene, so this cannot be called before the view is shown.
		// A null pair means the dialog could not be built and nothing is shown.
		Pair<Stage, DeviceReadController> pair = DialogUtil.showDeviceReadDialog(device_id.getScene().getWindow(),
				"/com/hu/fresvue/fxml/pre/device_read.fxml");
		if (pair != null) {
			Stage dialog = pair.getKey();
			dialog.showAndWait();
		}
	}

	/**
	 * 重读仪器
	 *
	 * @param event 事件
	 */
	@FXML
	private void reloadAction(ActionEvent event) {
		this.showRead();// 显示读取信息界面
	}

	/**
	 * 停止采集
	 *
	 * @param event 事件
	 */
	@FXML
	private void stopAction(ActionEvent event) {
		if (deviceInfoVo == null) {
			return;
		}
		// The local status is set to STOP right after the request, without reading the device
		// again, so the label reflects the request rather than a confirmed state.
		UsbUtil.stopRead();
		// 禁用停止采集按钮
		stopBtn.setDisable(true);
		deviceInfoVo.setStatus(DeviceStatusEnum.STOP.getCode());
		StringTool.fillText(device_status, DeviceStatusEnum.parseCode(deviceInfoVo.getStatus()));
		AlertUtil.show(Constant.M185.text());
	}

}
