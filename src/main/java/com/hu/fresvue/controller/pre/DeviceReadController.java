/*
 * Reads a connected logger over USB on a background daemon thread, loads its recorded rows from a
 * CSV file and reports the outcome in a dialog. start() first builds deviceInfoVo from the
 * device's info bytes, then gets the record count, row width, disk, file name and format, and
 * hands the CSV path to readData, which rereads the file until its row count matches the total.
 * showFinish computes temperature, humidity and MKT figures, saves or updates one Data record
 * keyed by file name, and writes the rows to CSV. It then switches to the FX thread to update the
 * dialog and fire FormEvent and HistoryEvent. Failures at any step end in showClose, and
 * handleConfirm runs the model check only if deviceInfoVo was set.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.enums.DeviceStartModelEnum;
import com.hu.fresvue.enums.DeviceStatusEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.HistoryEvent;
import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.FileUtil;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.UsbUtil;
import com.hu.fresvue.util.XmlUtil;
import com.sun.javafx.collections.ObservableListWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 仪器数据读取 */
public class DeviceReadController {
    private static final Logger logger = LoggerFactory.getLogger(DeviceReadController.class.getName());

    @FXML
    private Label messageLabel;

    @FXML
    private HBox sureBtn;

    @FXML
    private ProgressBar loadingBar;

    @FXML
    private ImageView tipImg;

    /**
     * Set by start() from the device's info bytes. It stays null when the device returns nothing
     * or the DeviceInfoVo constructor throws, and handleConfirm relies on that null to skip the
     * model check.
     */
    private DeviceInfoVo deviceInfoVo;

    /**
     * Must be supplied through setDialogStage before the user confirms, since handleConfirm closes
     * it.
     */
    private Stage dialogStage;

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public Stage getDialogStage() {
        return dialogStage;
    }

    @FXML
    private void initialize() {
        // The whole read runs off the FX thread, so USB access and the retry sleeps in readData
        // (up to six seconds) don't freeze the dialog. Every UI change therefore goes through
        // Platform.runLater. Daemon status lets the JVM exit while a read is still running.
        final Thread backgroundThread = new Thread(() -> start());
        backgroundThread.setDaemon(true);
        backgroundThread.start();
    }

    public void start() {
        // The static counter is shared state in UsbUtil, so it is reset here before each new read.
        UsbUtil.count = 0;
        // 1.获取仪器基本信息
        final List<Byte> readBytes = UsbUtil.readDevice();

        // A missing or empty reply logs EVENT4 and shows the failure dialog. The empty message
        // makes showClose fall back to the M110 text, and deviceInfoVo stays unset.
        if (readBytes == null || readBytes.isEmpty()) {
            LogUtil.log(LogOperateEnum.EVENT4);
            showClose("");
            return;
        }

        try {
            // Each byte is printed as two hex digits and the digits are joined with commas. For
            // example, bytes 10 and -1 log as "0A,FF", because %X formats a negative Byte as its
            // unsigned 8-bit value.
            logger.info("readDevice data = " + readBytes.stream().map(b -> String.format("%02X", b)).collect(Collectors.joining(",")));

            // 2.获取仪器状态信息
            this.deviceInfoVo = new DeviceInfoVo(readBytes);

            LogUtil.log(LogOperateEnum.EVENT3, this.deviceInfoVo.getModel(), this.deviceInfoVo.getDeviceId());
            LogUtil.log(LogOperateEnum.EVENT20, this.deviceInfoVo.getModel(), this.deviceInfoVo.getDeviceId());

            logger.info("deviceInfoVo == {}", deviceInfoVo);

            // 3.获取仪器记录信息
            Map<String, Object> map = UsbUtil.readTotal();

            // Without the record summary nothing is saved and the failure dialog is shown.
            if (map == null) {
                showClose("");
                return;
            }

            // The unboxing casts throw if a key is missing or holds another type. The catch below
            // turns that into showClose with the exception's message.
            int total = (Integer) map.get("total");
            int width = (Integer) map.get("width");
            String disk = (String) map.get("disk");
            String file = (String) map.get("file");
            String format = (String) map.get("format");

            // A row width of 14 marks a logger with humidity, and any other width clears the flag.
            if (width == 14) {
                deviceInfoVo.setHasHum(true);
            } else {
                deviceInfoVo.setHasHum(false);
            }

            // A zero or negative total skips the file read. showFinish then gets an empty list, so
            // no record is saved and the dialog shows the M110 text.
            if (total <= 0) {
                showFinish(new ArrayList<>(), file);
            } else {
                // The path is the store folder followed by the file name with ".csv". For example,
                // file "A1" gives "<store>/A1.csv".
                readData(FileUtil.getStoreName(disk, file) + "/" + file + ".csv", format, total, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("start() failed", e);
            showClose(e.getMessage());
        }

    }


    /**
     * read data from CSV file
     * @param path CSV file path
     * @param format format passed to the CSV reader
     * @param total total
     */
    private void readData(String path, String format, int total, String file) {
        // Without a format the rows cannot be read, so the read finishes without data, as when
        // the rows do not match the total.
        if (StringTool.isNotEmpty(format)) {
            // Reads at most 99999 rows. The device's temperature unit is passed along so the
            // reader can interpret the values.
            List<List<String>> dataList = CsvUtil.read(path, 99999, format, deviceInfoVo.getTempUnit());
            logger.info("first total = {}, dataList.size = {}", total, dataList.size());

            // 如果读取的数据总数量与total表示的数量不一致，尝试再读
            if ((total != dataList.size())) {
                // The file may not yet hold every row, so on a count mismatch the code waits three
                // seconds and reads again. Interruptions during the wait are ignored. At most
                // three reads happen: for total 500, reads of 480, 495 and 500 rows end with the
                // third list being used.
                try {Thread.sleep(3000);} catch (Exception e) {}
                dataList = CsvUtil.read(path, 99999, format, deviceInfoVo.getTempUnit());
                logger.info("second total = {}, dataList.size = {}", total, dataList.size());
            }

            if ((total != dataList.size())) {
                try {Thread.sleep(3000);} catch (Exception e) {}
                dataList = CsvUtil.read(path, 99999, format, deviceInfoVo.getTempUnit());
                logger.info("third total = {}, dataList.size = {}", total, dataList.size());
            }

            // Only an exact match passes the rows on. Any other count after the third read is
            // treated like an empty file.
            if (total == dataList.size()) {
                showFinish(dataList, file);
            } else {
                showFinish(new ArrayList<>(), file);
            }
        } else {
            showFinish(new ArrayList<>(), file);
        }
    }



    /**
     * read data page by page into the list
     */
    private void readData(final List<List<String>> dataList, final int startPageIndex, final int pageSize, final int totalPage, final int width, final int total) {
        int page = startPageIndex;
        if (page <= totalPage) {
            dataList.addAll(UsbUtil.readData(page, pageSize, width, total));
            // Integer percentage of pages done, e.g. page 2 of 4 gives 50. Pages run from
            // startPageIndex through totalPage inclusive, and all are appended to the same
            // dataList.
            int per = page * 100 / totalPage;
            Platform.runLater(()-> messageLabel.setText(Constant.M108.text() + per + "%"));

            page++;
            // Each page adds one recursion level, so stack depth grows with the page count.
            // Completion calls showFinish with an empty file name.
            readData(dataList, page, pageSize, totalPage, width, total);
        } else {
            showFinish(dataList, "");
        }
    }

    /**
     * 仪器数据读取完成处理
     */
    private void showFinish(final List<List<String>> dataList, String file) {
        logger.info("dataList.size = " + dataList.size());
        final Map<String, String> map = new HashMap<>();
        final List<Data> datas = new ArrayList<>();

        try {
            // An empty list skips the statistics, the database and the CSV write. Only the dialog
            // is updated.
            if (!dataList.isEmpty()) {
                List<Float> temps = new ArrayList<>();
                List<Float> hums = new ArrayList<>();

                // Rows hold the timestamp in column 0, the temperature in column 1 and the
                // humidity in column 2. Which columns exist is decided from the first row alone.
                // Every row is then parsed with Float.parseFloat, and a non-numeric cell throws
                // into the catch, giving the failure dialog.
                List<String> list = dataList.get(0);
                // If the first row has no temperature, temps stays empty. Max, min and average
                // then become 0 through orElse.
                if (StringTool.isNotEmpty(list.get(1))) {
                    temps = dataList.stream().map(x -> Float.parseFloat(x.get(1))).collect(Collectors.toList());
                }

                // Null humidity figures mean the rows have no humidity column. They are shown as
                // "-" in the map and stored as -1 in the Data record.
                Float  maxHum = null, minHum = null;
                Double avgHum = null;

                if (StringTool.isNotEmpty(list.get(2))) {
                    hums = dataList.stream().map(x -> Float.parseFloat(x.get(2))).collect(Collectors.toList());
                    maxHum = hums.stream().max(Float::compare).orElse(0f);
                    minHum = hums.stream().min(Float::compare).orElse(0f);
                    avgHum = hums.stream().mapToDouble(Float::doubleValue).average().orElse(0.0);
                }


                final float  maxTemp = temps.stream().max(Float::compare).orElse(0f);
                final float  minTemp = temps.stream().min(Float::compare).orElse(0f);
                final double avgTemp = temps.stream().mapToDouble(Float::doubleValue).average().orElse(0.0);

                map.put("start", list.get(0));
                map.put("end", dataList.get(dataList.size() - 1).get(0));
                map.put("maxTemp", String.valueOf(maxTemp));
                map.put("minTemp", String.valueOf(minTemp));
                // Averages are kept to one decimal, e.g. 20.25 becomes "20.3", while max and min
                // keep their full float text.
                map.put("avgTemp", String.format("%.1f", avgTemp));
                map.put("maxHum",  maxHum == null? "-" : String.valueOf(maxHum));
                map.put("minHum",  minHum == null? "-" : String.valueOf(minHum));
                map.put("avgHum",  avgHum == null? "-" : String.format("%.1f", avgHum));


                // MKT's formula takes Celsius, so a Fahrenheit logger's readings go in converted
                // and its MKT comes back in Fahrenheit, the unit of the other figures.
                boolean f = deviceInfoVo.getTempUnit() == DeviceTempUnitEnum.F.getCode();
                // Each Fahrenheit reading is converted to Celsius first, e.g. 77°F becomes (77 -
                // 32) / 1.8 = 25°C. The result is then converted back with × 1.8 + 32.
                float mkt = calculateMKT(f ? temps.stream().map(t -> (t - 32) / 1.8f).collect(Collectors.toList()) : temps);
                if (f) mkt = mkt * 1.8f + 32;
                map.put("mkt",   String.format("%.1f", mkt));

                logger.info("map == {}", map);


                // The entries are positional and are joined with "&" into the stored record.
                // Inserting, removing or reordering an entry shifts what every later position
                // holds.
                List<String> infoList = new ArrayList<>();
                if (deviceInfoVo != null) {
                    infoList.add(deviceInfoVo.getModel());
                    infoList.add(deviceInfoVo.getDeviceId().trim()); // 序列号
                    infoList.add(DeviceStatusEnum.parseStr(deviceInfoVo.getStatus()));
                    infoList.add(DeviceStartModelEnum.parseStr(deviceInfoVo.getStartModel()));
                    // Hours and minutes become total minutes, e.g. 1 h 30 min gives 90. The log
                    // interval below is computed the same way.
                    infoList.add(String.valueOf(deviceInfoVo.getStartDelayHour() * 60 + deviceInfoVo.getStartDelayMinute()));  // start delay
                    infoList.add(String.valueOf(deviceInfoVo.getLogIntervalHour() * 60 + deviceInfoVo.getLogIntervalMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getLogPeriod()));
                    // Keeps the first six characters of the trimmed version. A shorter version
                    // string throws StringIndexOutOfBoundsException, which ends in the failure
                    // dialog.
                    infoList.add(deviceInfoVo.getVersion().trim().substring(0, 6));
                    infoList.add(StringTool.isNotEmpty(deviceInfoVo.getTrip().trim())? deviceInfoVo.getTrip().trim(): "");
                    infoList.add(list.get(0));
                    infoList.add(String.valueOf(maxTemp));
                    infoList.add(dataList.get(dataList.size() - 1).get(0));
                    infoList.add(String.valueOf(minTemp));
                    infoList.add(String.format("%.1f", avgTemp));
                    infoList.add(String.valueOf(dataList.size()));
                    infoList.add(String.format("%.1f", mkt));
                    infoList.add(String.valueOf(deviceInfoVo.getH3()));
                    infoList.add(String.valueOf(deviceInfoVo.getH2()));
                    infoList.add(String.valueOf(deviceInfoVo.getH1()));
                    infoList.add(String.valueOf(deviceInfoVo.getL1()));
                    infoList.add(String.valueOf(deviceInfoVo.getL2()));
                    infoList.add(String.valueOf(deviceInfoVo.getL3()));
                    infoList.add(String.valueOf(deviceInfoVo.getH1Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getL1Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getH1LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getH1LimitMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getL1LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getL1LimitMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getSystemTime()));
                    infoList.add(String.valueOf(deviceInfoVo.getUtcStr()));
                    infoList.add(String.valueOf(deviceInfoVo.getTempUnit()));
                    infoList.add(String.valueOf(deviceInfoVo.getLanguage()));
                    infoList.add(String.valueOf(deviceInfoVo.getReportType()));
                    infoList.add(String.valueOf(deviceInfoVo.getRecMode()));
                    infoList.add(String.valueOf(deviceInfoVo.getUtcFlag()));
                    infoList.add(String.valueOf(deviceInfoVo.getH2Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getL2Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getH2LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getH2LimitMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getL2LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getL2LimitMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getH3Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getL3Trigger()));
                    infoList.add(String.valueOf(deviceInfoVo.getH3LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getH3LimitMinute()));
                    infoList.add(String.valueOf(deviceInfoVo.getL3LimitHour()));
                    infoList.add(String.valueOf(deviceInfoVo.getL3LimitMinute()));
                    infoList.add(map.get("avgHum"));
                    infoList.add(map.get("maxHum"));
                    infoList.add(map.get("minHum"));
                }

                logger.info("infoList == {}", infoList);

                // Id 0 marks a new record, and the humidity limits fall back to -1 when the logger
                // has none.
                Data data = new Data(
                        0, deviceInfoVo.getModel(),
                        file, list.get(0), dataList.size(),
                        maxTemp, minTemp, maxHum == null? -1 : maxHum, minHum == null? -1 : minHum,
                        "", "", String.join("&", infoList), "");


                // The save is an upsert keyed by file name: a returned 0 means no stored record
                // exists. Otherwise the existing id is reused, so reading the same file again
                // replaces its record instead of adding a second one.
                int id = DataDao.getByName(file);
                if (id == 0) {
                    DataDao.save(data);
                } else {
                    data.setId(id);
                    DataDao.update(data);
                }

                datas.add(data);

                // The CSV is written after the database save. If this step throws, the record is
                // already stored even though the dialog reports failure.
                CsvUtil.silenceToCSV(dataList, file);
                LogUtil.log(LogOperateEnum.EVENT21, file);
            }

            // Runs on the FX thread after the background work. datas holds at most the one record
            // built above.
            Platform.runLater(() -> {
                ObservableList<Data> wrapper = new ObservableListWrapper<>(datas);

                // 5.显示读取结果
                this.loadingBar.setVisible(false);
                this.tipImg.setImage(new Image(this.getClass().getResourceAsStream("/com/hu/fresvue/image/success.png")));
                this.tipImg.setVisible(true);
                // The success image is shown in both cases, but an empty read gets the M110 text,
                // the same text showClose uses by default.
                this.messageLabel.setText(dataList.isEmpty() ? Constant.M110.text() : Constant.M109.text());
                this.sureBtn.setVisible(true);

                // 6.在主窗口显示仪器信息
                FormEvent.getInstance().fireEvent(new ActionEvent(this.deviceInfoVo, new FormEvent.DeviceTarget()));

                // 7.填充到主窗口
                if (!dataList.isEmpty()) {
                    // The shared static selection is set before the events fire, so their
                    // listeners can already read it.
                    UsbUtil.selData = wrapper;
                    FormEvent.getInstance().fireEvent(new ActionEvent(map, new FormEvent.DataTarget()));
                    HistoryEvent.getInstance().fireEvent(new ActionEvent(wrapper, new HistoryEvent.DetailTarget()));
                }
            });

        } catch (Exception e) {
            logger.error("showFinish() failed", e);
            showClose(e.getMessage());
        }
    }


    /**
     * Computes MKT in Celsius from Celsius readings. A single reading returns itself up to float
     * rounding, since ln(exp(x)) = x. An empty list gives 0/0, so the result is NaN.
     */
    public float calculateMKT(List<Float> temps) {

        /*
           Mean Kinetic Temperature (MKT):

           1. For each value: Arrhenius = Exp(DeltaH / (Gas Constant * Temperature in Kelvin)),
              where DeltaH = -83.144 and Gas constant = 0.008314

           2. The Arrhenius values are averaged.

           3. MKT = (DeltaH / (Gas constant * Ln(Arrhenius avg))) - 273.15
         */

        final float DELTA_H = -83.144f; // deltaH = -83.144
        // With these values, DELTA_H / GAS_CONSTANT is about -10000 K, the activation-energy term
        // of the formula.
        final float GAS_CONSTANT = 0.008314f; // gas Constant = 0.008314

        int n = temps.size();
        float sum = 0.0f;

        for (float tempC : temps) {
            float tempK = tempC + 273.15f;
            sum += (float) Math.exp(DELTA_H / (GAS_CONSTANT * tempK));
        }

        float avg = sum / n;

        // Inverting the averaged Arrhenius term gives the MKT in kelvin. Subtracting 273.15
        // returns it in Celsius.
        float mktK = DELTA_H / (GAS_CONSTANT * (float) Math.log(avg));
        return (mktK - 273.15f);
    }

    /**
     * 提示失败信息
     * @param msg 错误信息
     */
    private void showClose(String msg) {
        // May be called from the background thread, so the dialog is updated on the FX thread. A
        // null or empty message falls back to the M110 text.
        Platform.runLater(() -> {
            this.loadingBar.setVisible(false);
            this.tipImg.setImage(new Image(this.getClass().getResourceAsStream("/com/hu/fresvue/image/fail.png")));
            this.tipImg.setVisible(true);
            this.messageLabel.setText(StringTool.isNotEmpty(msg)? msg: Constant.M110.text());
            this.sureBtn.setVisible(true);
        });
    }

    public void handleConfirm(ActionEvent actionEvent) {
        this.dialogStage.close();

        // The model check runs only after a device was read; the alert opens once the dialog's
        // showAndWait has returned (opened while it unwinds, the alert is never painted).
        if (this.deviceInfoVo != null) {
            // The model's configuration check runs only after a successful device read. A failed
            // check queues the M192 error alert instead of showing it at once.
            if (!XmlUtil.getInstance(deviceInfoVo.getModel()).check()) {
                Platform.runLater(() -> AlertUtil.showErrorAlert(Constant.M192.text()));
            }
        }
    }
}
