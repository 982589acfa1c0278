/*
 * Drives the history preview pane: it loads the logged rows of one or several selected files,
 * draws them on a SuperChart and lists them in a record table. For a single file it also shows the
 * sign records and enables filtering, sorting, signing and export. A HistoryEvent detail event
 * stores the selection in selData. readData then turns it into records, one row list per file, and
 * initData pushes records into the chart and table, so readData must run first. The filter,
 * remove-filter and sort handlers rerun parts of that chain, and parseData publishes summary
 * figures for the rows shown. FormEvent and UserEvent listeners toggle visibility and button
 * states as the device connects or disconnects, settings change or a user logs in.
 */
package com.hu.fresvue.controller.pre;

import com.hu.fresvue.controller.cfr.CfrLoginController;
import com.hu.fresvue.controls.SuperChart;
import com.hu.fresvue.db.SignRecordDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.AuthEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.HistoryEvent;
import com.hu.fresvue.event.UserEvent;
import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.model.DeviceInfoVo;
import com.hu.fresvue.util.AlertUtil;
import com.hu.fresvue.util.CommonUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.DialogUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.LogUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.UsbUtil;
import com.hu.fresvue.util.XmlUtil;
import com.hu.fresvue.util.pdf.PdfUtil;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;

import javax.imageio.ImageIO;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseEventFX;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;

public class PreviewController {

    @FXML
    private ChartViewer chart;
    @FXML
    private VBox previewBox;
    @FXML
    private AnchorPane chatPane;
    @FXML
    private TableView<DataRecordVo> recordTable;
    @FXML
    private TableColumn<DataRecordVo, String> indexCol;
    @FXML
    private TableColumn<DataRecordVo, String> timeCol;
    @FXML
    private TableColumn<DataRecordVo, String> tempCol;
    @FXML
    private TableColumn<DataRecordVo, String> humCol;
    @FXML
    private TableView<SignRecord> signTable;
    @FXML
    private TableColumn<SignRecord, String> sortCol;
    @FXML
    private TableColumn<SignRecord, String> userCol;
    @FXML
    private TableColumn<SignRecord, String> nameCol;
    @FXML
    private TableColumn<SignRecord, String> signCol;
    @FXML
    private TableColumn<SignRecord, String> signTimeCol;

    @FXML
    private Button exportBtn, filterBtn, signBtn, sortBtn, timeBtn, imageBtn;
    @FXML
    private Label filterLabel;
    @FXML
    private HBox filterBox;

    /**
     * Selection from the latest detail event; set to null on disconnect. Several handlers read its
     * first element, so they assume a non-empty selection.
     */
    private ObservableList<Data> selData;
    /**
     * One row list per selected file. For one file it holds only rows inside startDate..endDate;
     * for several it holds only the timestamps every file shares, aligned index by index across
     * the lists.
     */
    private List<List<DataRecordVo>> records;
    /**
     * Filter bounds handed to TimeTool.inRange. Each detail event resets them to empty, and
     * removeFilterAction sets them to the file's stored start and end times.
     */
    private String startDate = "", endDate = "";
    /**
     * Chart mode for a single file: 1 plots by sample index, 2 by time. Set by changeAction and
     * passed to SuperChart.addDataPoints.
     */
    private int type = 1;
    private final Tooltip tooltip = new Tooltip();

    private SuperChart superChart;

    /**
     * Mode taken from the source of a FormEvent change event. In mode 0 a disconnect hides the
     * preview; in mode 1 a connect shows it, and a change reloads UsbUtil's selection.
     */
    private Integer changeOp = 0;

    /**
     * Sign records of the first selected file, loaded by initSign; the exports pass them on to
     * PDF, CSV and TXT output.
     */
    private List<SignRecord> signRecords;

    @FXML
    private void initialize() {
        indexCol.setCellValueFactory(new PropertyValueFactory<>("index"));
        // the records keep the stored format; the table shows the chosen one
        timeCol.setCellValueFactory(c -> new SimpleStringProperty(TimeTool.formatSet(c.getValue().getTime())));
        tempCol.setCellValueFactory(new PropertyValueFactory<>("temperature"));
        humCol.setCellValueFactory(new PropertyValueFactory<>("humidity"));

        sortCol.setCellValueFactory(new PropertyValueFactory<>("sort"));
        userCol.setCellValueFactory(new PropertyValueFactory<>("userName"));
        nameCol.setCellValueFactory(new PropertyValueFactory<>("realName"));
        signCol.setCellValueFactory(new PropertyValueFactory<>("sign"));
        signTimeCol.setCellValueFactory(new PropertyValueFactory<>("time"));

        recordTable.setPlaceholder(new Label(Constant.M152.text()));
        signTable.setPlaceholder(new Label(Constant.M152.text()));

        // 设置行样式
        String btnColor = XmlUtil.getInstance().getBtnBackColor();

        // Rows get a custom selection color only when the settings supply one; otherwise both
        // tables keep the default selection style.
        if (StringTool.isNotEmpty(btnColor)) {
            signTable.setRowFactory(tv -> new TableRow<SignRecord>() {
                @Override
                public void updateSelected(boolean selected) {
                    super.updateSelected(selected);
                    // Clearing the style on deselect matters because TableView reuses row cells; a
                    // recycled row would otherwise keep the highlight.
                    if (selected) setStyle("-fx-background-color: " + btnColor + ";");
                    else setStyle("");
                }
            });
            recordTable.setRowFactory(tv -> new TableRow<DataRecordVo>() {
                @Override
                public void updateSelected(boolean selected) {
                    super.updateSelected(selected);
                    if (selected) setStyle("-fx-background-color: " + btnColor + ";");
                    else setStyle("");
                }
            });
        }

        // The viewer shows the JFreeChart that superChart builds; later data and range changes are
        // made through superChart.
        superChart = new SuperChart();
        chart.setChart(superChart.getChart());
        chart.setCache(true);

        // Scrolling zooms only the time (x) axis about its center; the temperature and humidity
        // axes are put back to their current bounds.
        chart.getCanvas().setOnScroll(event -> {
            if (chart.getChart() == null) return;

            Plot plot = chart.getChart().getPlot();
            if (plot instanceof XYPlot xyPlot) {
                // 获取X轴（时间轴）
                ValueAxis xAxis = xyPlot.getDomainAxis();
                double xLower = xAxis.getLowerBound();
                double xUpper = xAxis.getUpperBound();
                double xRange = xUpper - xLower;

                // 获取温度轴（主轴）
                ValueAxis yAxis = xyPlot.getRangeAxis();
                // Bounds are read before the x change so the value axes can be set back to them.
                // ValueAxis.setRange also turns off auto-range, which pins those axes while the x
                // window shrinks or grows.
                double yLower = yAxis.getLowerBound();
                double yUpper = yAxis.getUpperBound();

                // 获取湿度轴（次轴）
                double humLower = 0, humUpper = 100;
                if (xyPlot.getRangeAxisCount() > 1) {
                    ValueAxis humAxis = xyPlot.getRangeAxis(1);
                    humLower = humAxis.getLowerBound();
                    humUpper = humAxis.getUpperBound();
                }

                // 缩放因子
                double zoomFactor = event.getDeltaY() > 0 ? 0.9 : 1.1;

                // 调整X轴（时间轴）
                double newXRange = xRange * zoomFactor;
                // Example: x spans 0..100 and the wheel rolls up (positive deltaY), so the factor
                // is 0.9 and the new range is 90 around center 50, giving 5..95. Rolling down
                // gives 1.1 and -5..105.
                double xCenter = (xLower + xUpper) / 2;
                xAxis.setRange(xCenter - newXRange / 2, xCenter + newXRange / 2);

                // 调整温度轴（主轴）
                yAxis.setRange(yLower, yUpper);

                // 调整湿度轴（次轴）
                if (xyPlot.getRangeAxisCount() > 1) {
                    xyPlot.getRangeAxis(1).setRange(humLower, humUpper);
                }

                // Consumed only when the plot is an XYPlot; other plots let the scroll pass on to
                // parent nodes.
                event.consume();
            }
        });

        // 工具提示
        chart.addChartMouseListener(new ChartMouseListenerFX() {
            // Clicks are ignored; only mouse movement drives the tooltip.
            @Override
            public void chartMouseClicked(ChartMouseEventFX chartMouseEventFX) {

            }

            @Override
            public void chartMouseMoved(ChartMouseEventFX chartMouseEventFX) {
                ChartEntity entity = chartMouseEventFX.getEntity();
                // Only data points produce a tooltip; moving over anything else hides it.
                if (entity instanceof org.jfree.chart.entity.XYItemEntity) {
                    MouseEvent event = chartMouseEventFX.getTrigger();
                    XYItemEntity item = (XYItemEntity) entity;
                    String xValue = "";
                    // type 1 plots sample index on x; type 2, and any comparison of several files,
                    // plots epoch milliseconds, shown as local time.
                    if (type == 1 && records.size() == 1) xValue = String.valueOf((int) item.getDataset().getXValue(item.getSeriesIndex(), item.getItem()));
                    else {
                        xValue = TimeTool.localTimeToStr(LocalDateTime.ofInstant(Instant.ofEpochMilli((long) item.getDataset().getXValue(item.getSeriesIndex(), item.getItem())), ZoneId.systemDefault()));
                    }

                    // The y value prints with one decimal, so 23.456 becomes 23.5.
                    String yValue = String.format("%.1f", item.getDataset().getYValue(item.getSeriesIndex(), item.getItem()));

                    // Temperature and humidity series sit in two datasets, each at index 0, so the
                    // series name tells them apart.
                    tooltip.setText(xValue + "\n" + (String.valueOf(item.getDataset().getSeriesKey(item.getSeriesIndex())).startsWith(Constant.M80.text()) ? Constant.M80.text() : Constant.M79.text()) + "：" + yValue);
                    // Placed at the mouse's screen position, over the chart's window.
                    tooltip.show(chart.getScene().getWindow(), event.getScreenX(), event.getScreenY());
                } else {
                    tooltip.hide();
                }
            }
        });

        // Auto-hide lets JavaFX close the tooltip when it loses focus, besides the explicit hide
        // in the move handler.
        tooltip.setAutoHide(true);
        tooltip.getStyleClass().add("tooltip");

        // FormEvent drives the pane's visibility and tool state on connection and settings
        // changes; the event's target class picks the branch.
        FormEvent.getInstance().addListener(e -> {
            ActionEvent event = (ActionEvent) e;
            if (event.getTarget() instanceof FormEvent.DisconnectTarget) {
                // On disconnect the preview hides only in mode 0, but the selection is always
                // dropped, and with it the tools that act on it until the next detail event.
                if (changeOp == 0) previewBox.setVisible(false);
                selData = null;
                exportBtn.setDisable(true);
                filterBtn.setDisable(true);
                signBtn.setDisable(true);
                sortBtn.setDisable(true);
                timeBtn.setDisable(true);
                filterBox.setDisable(true);
            } else if (event.getTarget() instanceof FormEvent.ChangeTarget) {
                // The source must be an Integer mode, or the cast fails. The pane is then shown
                // only while a USB device is connected.
                changeOp = (Integer) event.getSource();
                previewBox.setVisible(UsbUtil.isConnected());
                // In mode 1, with a connected device that has a selection, a detail event is fired
                // so that the HistoryEvent listener below reloads that selection.
                if (changeOp == 1 && UsbUtil.isConnected() && UsbUtil.selData != null) {
                    previewBox.setVisible(true);
                    HistoryEvent.getInstance().fireEvent(new ActionEvent(UsbUtil.selData, new HistoryEvent.DetailTarget()));
                }
            } else if (event.getTarget() instanceof FormEvent.ConnectTarget) {
                if (changeOp == 1) previewBox.setVisible(true);
            } else if (event.getTarget() instanceof FormEvent.SettingsChangedTarget) {
                // A settings change replays a detail event for the current selection, which
                // rereads the files and redraws with the new settings. Because that handler resets
                // startDate and endDate, any active filter is dropped. runLater defers this until
                // the current event has finished.
                if (selData != null && !selData.isEmpty()) {
                    Platform.runLater(() -> HistoryEvent.getInstance().fireEvent(new ActionEvent(selData, new HistoryEvent.DetailTarget())));
                }
            }
        });

        // This listener only disables signing; the detail handler enables it again, and only for
        // users holding AUTH2.
        UserEvent.getInstance().addListener(e -> {
            ActionEvent event = (ActionEvent) e;
            if (event.getTarget() instanceof UserEvent.LoginTarget) {
                if (!GlobalData.getAuths().contains(AuthEnum.AUTH2.getCode())) {
                    signBtn.setDisable(true);
                }
            }
        });

        // A detail event carries the selected files as an ObservableList<Data> source. Each
        // selection starts unfiltered: the dates are cleared, and the filter box is hidden but
        // enabled again after a disconnect had disabled it.
        HistoryEvent.getInstance().addListener(e -> {
            ActionEvent event = (ActionEvent) e;
            if (event.getTarget() instanceof HistoryEvent.DetailTarget) {
                // Image export works for any selection, including a comparison of several files.
                imageBtn.setDisable(false);
                startDate = "";
                endDate = "";
                selData = (ObservableList<Data>) event.getSource();
                GlobalData.currData = selData;
                filterBox.setVisible(false);
                filterBox.setDisable(false);
                // readData must come before initData, which draws records.
                readData();
                initData();
                // Filtering, sorting, signing and export work on one file only; a comparison of
                // several files disables them.
                if (records.size() == 1) {
                    exportBtn.setDisable(false);
                    if (GlobalData.getAuths().contains(AuthEnum.AUTH2.getCode())) {
                        signBtn.setDisable(false);
                    }
                    filterBtn.setDisable(false);
                    sortBtn.setDisable(false);
                    timeBtn.setDisable(false);
                    // A minimum humidity of -1 marks a file without humidity and hides the
                    // humidity column.
                    humCol.setVisible(selData.get(0).getMinHum() != -1);

                    initSign();

                    DeviceInfoVo infoVo = selData.get(0).deviceInfoVo();
                    // The temperature header carries the device's unit, looked up from its code.
                    tempCol.setText(Constant.M79.text() + "(" + DeviceTempUnitEnum.parseCode(infoVo.getTempUnit()) + ")");
                    infoVo.setHasHum(selData.get(0).getMinHum() != -1);
                    // The device info and the file's data mapped for the current mode go out as
                    // FormEvent events.
                    FormEvent.getInstance().fireEvent(new ActionEvent(infoVo, new FormEvent.DeviceTarget()));
                    FormEvent.getInstance().fireEvent(new ActionEvent(selData.get(0).map(changeOp), new FormEvent.DataTarget()));
                } else {
                    exportBtn.setDisable(true);
                    filterBtn.setDisable(true);
                    signBtn.setDisable(true);
                    sortBtn.setDisable(true);
                    timeBtn.setDisable(true);
                }
            }
        });
    }

    /**
     * Pushes records into the chart and record table. One file goes through addDataPoints in the
     * current type. Several files are each drawn as one temperature series and one humidity series
     * against a shared time axis, and the record table is left as it was.
     */
    private void initData() {
        if (records.size() == 1) {
            List<DataRecordVo> vos = records.get(0);
            // Unlike parseDevices, this split is not padded, so the device string needs at least
            // six &-separated fields for index 5.
            List<String> devices = Arrays.asList(selData.get(0).getDevice().split("&"));
            superChart.addDataPoints(vos, type, Integer.parseInt(devices.get(5)));
            superChart.setTemperatureRange(selData.get(0).getMinTemp(), selData.get(0).getMaxTemp());
            // The humidity range is set only for a positive minimum humidity; files marked -1 skip
            // it.
            if (selData.get(0).getMinHum() > 0) {
                superChart.setHumidityRange(selData.get(0).getMinHum(), selData.get(0).getMaxHum());
            }
            recordTable.setItems(FXCollections.observableArrayList(records.get(0)));
        } else {
            superChart.clearData();
            // The files share one time axis, and the value axes span them all.
            if (!records.isEmpty()) {
                // Example: two files with minimum temperatures 2.0 and -1.5 and maximums 8.0 and
                // 6.0 give a temperature axis from -1.5 to 8.0.
                superChart.setType(2, records.get(0), 0);
                superChart.setTemperatureRange(selData.stream().mapToDouble(Data::getMinTemp).min().getAsDouble(),
                        selData.stream().mapToDouble(Data::getMaxTemp).max().getAsDouble());
                // The humidity range is set only when the first file has humidity, and its bounds
                // span every file.
                if (selData.get(0).getMinHum() > 0) {
                    superChart.setHumidityRange(selData.stream().mapToDouble(Data::getMinHum).min().getAsDouble(),
                            selData.stream().mapToDouble(Data::getMaxHum).max().getAsDouble());
                }
            }
            for (int i = 0; i < records.size(); i++) {
                // Series are numbered from 1 in records order. The humidity name starts with the
                // M80 text, which the tooltip uses to tell the two kinds apart.
                XYSeries ts = new XYSeries(Constant.M79.text() + (i + 1));
                XYSeries hs = new XYSeries(Constant.M80.text() + (i + 1));

                List<DataRecordVo> vos = records.get(i);

                vos.forEach(data -> {
                    // Each stored time string is parsed as local time in the system zone and
                    // converted to epoch milliseconds for the x value.
                    long timestamp = TimeTool.strToLocalTime(data.getTime()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    ts.add(timestamp, data.getTemperature());
                    // Readings of zero or less are left out of the humidity series, and a file
                    // with none adds no humidity series.
                    if (data.getHumidity() > 0) {
                        hs.add(timestamp, data.getHumidity());
                    }
                });

                superChart.addTempSeries(ts);
                if (hs.getItemCount() > 0)
                    superChart.addHumSeries(hs);
            }
        }
    }

    /**
     * Rebuilds records from the CSV files of selData. An empty or missing selection only clears
     * the existing list and returns.
     */
    private void readData() {
        if (selData == null || selData.isEmpty()) {
            if (records != null) records.clear();
            return;
        }
        records = new ArrayList<>();
        if (selData.size() == 1) {
            // The file is read by its stored name, and the humidity line is shown unless the
            // maximum humidity is -1.
            List<DataRecordVo> list = CsvUtil.read(selData.get(0).getName());

            // 设置图表是否显示湿度
            superChart.showHum(selData.get(0).getMaxHum() != -1);

            // Only the single-file path applies the date filter.
            records.add(list.stream().filter(o -> TimeTool.inRange(o.getTime(), startDate,
                    endDate)).collect(Collectors.toList()));
        } else {
            // Keyed by file id, so two selected entries with the same id collapse into one.
            Map<Integer, List<DataRecordVo>> dataMap = new HashMap<>();
            Map<Integer, List<DataRecordVo>> comMap = new HashMap<>();

            selData.forEach(data -> {
                dataMap.put(data.getId(), CsvUtil.read(data.getName()));
                comMap.put(data.getId(), new ArrayList<>());
            });
            // The reference file is the first key in HashMap order, not necessarily the first
            // selected file; the kept rows follow that file's order.
            List<DataRecordVo> comp = dataMap.get(dataMap.keySet().iterator().next());
            // Example: file A has 10:00, 10:05 and 10:10, and file B has 10:05, 10:10 and 10:15,
            // so both lists end up with 10:05 and 10:10. Times must match as exact strings, and
            // each file contributes its first row with that time.
            comp.forEach(o -> {
                boolean inEveryFile = true;
                for (Integer key : dataMap.keySet()) {
                    if (dataMap.get(key).stream().noneMatch(vo -> vo.getTime().equals(o.getTime()))) {
                        inEveryFile = false;
                        break;
                    }
                }
                if (inEveryFile) {
                    for (Integer key : dataMap.keySet()) {
                        comMap.get(key).add(dataMap.get(key).stream().filter(vo -> vo.getTime().equals(o.getTime())).findFirst().get());
                    }
                }
            });
            // The list order follows HashMap iteration over the ids, which sets the series numbers
            // in initData.
            records.addAll(comMap.values());
        }
    }

    /**
     * Computes summary figures for the rows shown and publishes them as a FormEvent filter event.
     * An empty list publishes nothing, so earlier figures stay.
     */
    private void parseData(List<DataRecordVo> recordVos) {
        if (recordVos.isEmpty()) return;


        List<Float> temps = recordVos.stream().map(DataRecordVo::getTemperature).collect(Collectors.toList());

        // Max and min print through String.valueOf and averages with one decimal. Readings of
        // 20.0, 22.0 and 27.0 give 27.0, 20.0 and 23.0.
        float maxTemp = temps.stream().max(Float::compare).orElse(0.0f);
        float minTemp = temps.stream().min(Float::compare).orElse(0.0f);
        double avgTemp = temps.stream().mapToDouble(Float::doubleValue).average().orElse(0.0);

        Float maxHum = null, minHum = null;
        Double avgHum = null;
        // Humidity figures exist only when the first row has positive humidity; otherwise they are
        // sent as "-".
        if (recordVos.get(0).getHumidity() > 0) {
            List<Float> hums = recordVos.stream().map(DataRecordVo::getHumidity).collect(Collectors.toList());
            maxHum = hums.stream().max(Float::compare).orElse(0.0f);
            minHum = hums.stream().min(Float::compare).orElse(0.0f);
            avgHum = hums.stream().mapToDouble(Float::doubleValue).average().orElse(0.0);
        }

        Map<String, String> map = new HashMap<>();
        // Start and end are the first and last rows in list order, which is the file's order.
        map.put("start", recordVos.get(0).getTime());
        map.put("end", recordVos.get(recordVos.size() - 1).getTime());
        map.put("maxTemp", String.valueOf(maxTemp));
        map.put("minTemp", String.valueOf(minTemp));
        map.put("avgTemp", String.format("%.1f", avgTemp));
        map.put("maxHum", maxHum == null ? "-" : String.valueOf(maxHum));
        map.put("minHum", minHum == null ? "-" : String.valueOf(minHum));
        map.put("avgHum", avgHum == null ? "-" : String.format("%.1f", avgHum));

        // MKT's formula takes Celsius, so Fahrenheit readings go in converted and the result
        // comes back in Fahrenheit, the unit of the other figures.
        boolean f = StringTool.parseInt(parseDevices(selData.get(0).getDevice()).get(30)) == DeviceTempUnitEnum.F.getCode();
        // Field 30 is the unit code; parseDevices pads to fifty fields, so the index exists.
        // Example: 77 °F goes in as (77-32)/1.8 = 25 °C.
        float mkt = calculateFloatMKT(f ? temps.stream().map(t -> (t - 32) / 1.8f).collect(Collectors.toList()) : temps);
        if (f) mkt = mkt * 1.8f + 32;
        map.put("mkt", String.format("%.1f", mkt));

        FormEvent.getInstance().fireEvent(new ActionEvent(map, new FormEvent.FilterTarget()));
    }

    /**
     * Switches the x axis between sample index (sort button, type 1) and time (any other button
     * wired here, type 2). It moves the selected style and redraws from records without rereading
     * the files.
     */
    @FXML
    private void changeAction(ActionEvent event) {
        Button button = (Button) event.getSource();
        if (sortBtn.getId().equals(button.getId())) {
            type = 1;
            timeBtn.getStyleClass().remove("selected");
            sortBtn.getStyleClass().add("selected");
        } else {
            type = 2;
            sortBtn.getStyleClass().remove("selected");
            timeBtn.getStyleClass().add("selected");
        }
        initData();
    }

    /**
     * Saves a PNG snapshot of the chart viewer, named by default from TimeTool.getNameTime().
     * Cancelling the chooser does nothing.
     */
    @FXML
    private void exportPicAction(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M77.text());
        fileChooser.setInitialFileName(TimeTool.getNameTime() + ".png");
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(Constant.M78.text(), "*.png"));
        File selectedFile = fileChooser.showSaveDialog(chart.getScene().getWindow());
        if (selectedFile != null) {
            try {
                // 以白色背景截取图表
                SnapshotParameters params = new SnapshotParameters();
                params.setFill(Color.WHITE);
                WritableImage image = chart.snapshot(params, null);

                // 保存为PNG
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", selectedFile);
                AlertUtil.show(Constant.M2.text());
            } catch (IOException e) {
                // Write failures are reported in an error alert with the exception message, as
                // well as the stack trace.
                e.printStackTrace();
                AlertUtil.showErrorAlert(Constant.M144.text() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Loads the sign records of the first selected file into signTable and keeps them in
     * signRecords for the exports. Called on each single-file detail event and after a confirmed
     * signature.
     */
    private void initSign() {
        if (selData != null) {
            signRecords = SignRecordDao.list(selData.get(0).getId());
            signTable.setItems(FXCollections.observableArrayList(signRecords));
        }
    }

    // 设备信息解析keys长度为50的数组，不足补空字符串
    private List<String> parseDevices(String deviceStr) {
        List<String> list = new ArrayList<>(Arrays.asList(deviceStr != null ? deviceStr.split("&") : new String[0]));
        // String.split drops trailing empty fields, so the padding restores them. A null string
        // yields fifty empty strings, and a string with more fields keeps them all.
        while (list.size() < 50) {
            list.add("");
        }
        return list;
    }

    /**
     * Opens the export dialog and, once confirmed, writes the first row list with its header map
     * and sign records as PDF, CSV or TXT. Only the single-file case reaches here, since the
     * export button is enabled only then.
     */
    @FXML
    private void showExportAction(ActionEvent event) {
        Pair<Stage, HistoryExportController> pair = DialogUtil.showHistoryExportDialog(signBtn.getScene().getWindow(), "/com/hu/fresvue/fxml/pre/history_export.fxml");
        if (pair != null) {
            Stage dialog = pair.getKey();
            HistoryExportController controller = pair.getValue();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                // With no rows there is nothing to export, so the confirmation is dropped without
                // a message.
                if (records == null || records.isEmpty() || records.get(0).isEmpty()) return;

                try {
                    Map<String, String> map = getMap();

                    List<String> devices = parseDevices(map.get("device"));
                    // The x values are the stored time strings as read, not reformatted.
                    List<String> xValues = records.get(0).stream().map(DataRecordVo::getTime).collect(Collectors.toList());

                    // Field 30 of the device string holds the unit passed to
                    // CommonUtil.tempChange; exported temperatures use the converted values.
                    int deviceUnit = StringTool.parseInt(devices.get(30));
                    List<Double> yValues = records.get(0).stream()
                            .map(r -> (double) CommonUtil.tempChange(r.getTemperature(), deviceUnit))
                            .collect(Collectors.toList());
                    // Humidity goes out as stored, including zero or negative values for files
                    // without humidity.
                    List<Double> tValues = records.get(0).stream().map(r -> (double) r.getHumidity()).collect(Collectors.toList());

                    // While a filter is on, the device summary fields are overwritten with
                    // statistics of the filtered rows, so the export describes what is shown: 9
                    // start time, 10 max, 11 end time, 12 min, 13 mean, 14 count, 15 MKT, and 47
                    // to 49 humidity mean, max and min. Like the logger's own, they hold the
                    // device unit, which the export converts.
                    if (filterBox.isVisible()) {
                        // These stay in the device unit, unlike yValues, because the summary
                        // fields are written in that unit.
                        List<Double> deviceValues = records.get(0).stream().map(r -> (double) r.getTemperature()).collect(Collectors.toList());
                        double maxTemp = deviceValues.stream().max(Double::compare).orElse(0.0);
                        double minTemp = deviceValues.stream().min(Double::compare).orElse(0.0);
                        double avgTemp = deviceValues.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

                        // Example: filtered rows from 08:00 to 10:00 with 25 readings give field 9
                        // = 08:00, field 11 = 10:00 and field 14 = 25.
                        devices.set(9, xValues.get(0));
                        devices.set(10, String.format("%.1f", maxTemp));
                        devices.set(11, xValues.get(xValues.size() - 1));
                        devices.set(12, String.format("%.1f", minTemp));
                        devices.set(13, String.format("%.1f", avgTemp));
                        devices.set(14, String.valueOf(xValues.size()));
                        // MKT's formula takes Celsius, so Fahrenheit readings go in converted and
                        // the result comes back in Fahrenheit.
                        boolean f = deviceUnit == DeviceTempUnitEnum.F.getCode();
                        double mkt = calculateMKT(f ? deviceValues.stream().map(t -> (t - 32) / 1.8).collect(Collectors.toList()) : deviceValues);
                        devices.set(15, String.format("%.1f", f ? mkt * 1.8 + 32 : mkt));

                        if (!records.get(0).isEmpty() && records.get(0).get(0).getHumidity() > 0) {
                            // 计算湿度统计
                            // 提取湿度列表
                            List<Float> hums = records.get(0).stream().map(DataRecordVo::getHumidity).collect(Collectors.toList());
                            float maxHum = hums.stream().max(Float::compare).orElse(0.0f);
                            float minHum = hums.stream().min(Float::compare).orElse(0.0f);

                            double avgHum = hums.stream()
                                    .mapToDouble(Float::doubleValue)
                                    .average()
                                    .orElse(0.0);

                            devices.set(47, String.format("%.1f", avgHum));
                            devices.set(48, String.format("%.1f", maxHum));
                            devices.set(49, String.format("%.1f", minHum));
                        }

                        // The edited fields replace the map's device string, so the exporters see
                        // the filtered summary.
                        map.put("device", devices.stream().collect(Collectors.joining("&")));
                    }

                    String tag = controller.getTag();

                    // The dialog's tag picks the format, and an unrecognised tag exports nothing.
                    // Here only the CSV and TXT branches write a log entry.
                    if ("pdf".equals(tag)) {
                        PdfUtil.export(chart.getScene().getWindow(), xValues, yValues, tValues, map, signRecords);
                    } else if ("csv".equals(tag)) {
                        CsvUtil.exportToCSV(chart.getScene().getWindow(), StringTool.getCsvData(map, xValues, yValues, tValues, signRecords));
                        LogUtil.log(LogOperateEnum.EVENT26, map.get("name"));
                    } else if ("txt".equals(tag)) {
                        CsvUtil.exportToTXT(chart.getScene().getWindow(), StringTool.getCsvData(map, xValues, yValues, tValues, signRecords));
                        LogUtil.log(LogOperateEnum.EVENT26, map.get("name"));
                    }
                } catch (Exception e) {
                    // Any failure while building or writing the export ends in an error alert with
                    // the exception message.
                    e.printStackTrace();
                    AlertUtil.showErrorAlert(Constant.M144.text() + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Mean kinetic temperature. Each Celsius reading becomes Kelvin, the terms exp(-ΔH/(R·T)) are
     * averaged, and the log of that mean turns back into a temperature, returned in Celsius. ΔH/R
     * is about 10000.5 K, so at 25 °C each term is about e^-33.5.
     */
    public float calculateMKT(List<Double> temps) { // 单位转换：摄氏度转开尔文绝对温度
        // An empty list gives 0/0, so NaN; the callers pass only non-empty rows.
        int n = temps.size();
        double sum = 0.0;
        final float deltaH = 83.144f; // 默认活化能83.144kJ/mol
        final float R = 0.008314f; // 气体常数

        // Each term is rounded to float before it joins the double sum. A constant input returns
        // itself: with all readings at 25 °C, the mean equals one term and the log undoes the exp,
        // giving 298.15 K and so 25 °C, up to float rounding.
        for (double tempC : temps) {
            double tempK = tempC + 273.15f;
            sum += (float) Math.exp(-deltaH / (R * tempK));
        }
        // 计算平均值
        double avg = sum / n;

        // 计算MKT（开尔文温度）
        double mktK = -deltaH / (R * (float) Math.log(avg));

        // 转换回摄氏度
        return (float) (mktK - 273.15f);
    }

    /**
     * Same formula as calculateMKT for float readings, with the sum and mean kept in float as
     * well. parseData uses it for the on-screen summary; calculateMKT serves the export.
     */
    public float calculateFloatMKT(List<Float> temps) { // 单位转换：摄氏度转开尔文绝对温度
        int n = temps.size();
        float sum = 0.0f;
        final float deltaH = 83.144f; // 默认活化能83.144kJ/mol
        final float R = 0.008314f; // 气体常数

        for (float tempC : temps) {
            float tempK = tempC + 273.15f;
            sum += (float) Math.exp(-deltaH / (R * tempK));
        }
        // 计算平均值
        float avg = sum / n;

        // 计算MKT（开尔文温度）
        float mktK = -deltaH / (R * (float) Math.log(avg));

        // 转换回摄氏度
        return mktK - 273.15f;
    }


    /**
     * Builds the header map shared by the PDF, CSV and TXT exports from the first selected file.
     */
    private Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put("name", selData.get(0).getName());
        // Falls back to the current local time when the file has no time; the stored time is shown
        // in the chosen format too.
        map.put("createTime", StringTool.isNotEmpty(selData.get(0).getTime()) ? TimeTool.formatSet(selData.get(0).getTime()) : TimeTool.getLocalTime());
        // Joined from GlobalData's date and time settings, with a space between them.
        map.put("format", GlobalData.getDate() + " " + GlobalData.getTime());
        String device = selData.get(0).getDevice();
        map.put("device", device != null ? device : "");

        List<String> devices = parseDevices(map.get("device"));

        // Field 29 of the padded device string supplies the utc entry; it is empty when the string
        // is shorter.
        map.put("utc", devices.get(29));
        return map;
    }

    /**
     * Opens the filter dialog with the current bounds. For one file it also passes fields 9 and
     * 11, the stored start and end times. On confirm it rereads and redraws with the new range,
     * then publishes the figures through parseData.
     */
    @FXML
    private void showFilterAction(ActionEvent event) {
        Pair<Stage, HistoryFilterController> pair = DialogUtil.showHistoryFilterDialog(signBtn.getScene().getWindow(), "/com/hu/fresvue/fxml/pre/history_filter.fxml", startDate, endDate);
        if (pair != null) {
            Stage dialog = pair.getKey();
            HistoryFilterController controller = pair.getValue();
            if (selData.size() == 1) {
                List<String> devices = parseDevices(selData.get(0).getDevice());
                controller.setDate(devices.get(9), devices.get(11));
            }
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                startDate = controller.getStart();
                endDate = controller.getEnd();

                filterLabel.setText(String.format(Constant.M147.text(), startDate + "-" + endDate));
                filterBox.setVisible(true);
                readData();
                initData();

                // Only the first row list is summarised, which is the whole result in the
                // single-file case.
                parseData(records.get(0));
            }
        }
    }

    /**
     * Instead of clearing the bounds, resets them to the file's full stored span from fields 9 and
     * 11, then reloads. The FormEvent filter event is fired with a null source in place of the
     * figures that parseData sends.
     */
    @FXML
    private void removeFilterAction(ActionEvent event) {
        List<String> devices = parseDevices(selData.get(0).getDevice());
        startDate = devices.get(9);
        endDate = devices.get(11);
        filterBox.setVisible(false);
        readData();
        initData();
        FormEvent.getInstance().fireEvent(new ActionEvent(null, new FormEvent.FilterTarget()));
    }

    /**
     * Signing needs CFR mode and then a confirmed login through the CFR dialog; only a returned
     * user reaches the sign dialog.
     */
    @FXML
    private void showSignAction(ActionEvent event) {
        if (!GlobalData.isCfr()) {
            AlertUtil.show(Constant.M183.text());
            return;
        }

        Pair<Stage, CfrLoginController> pair = DialogUtil.showCfrLoginDialog(
                signBtn.getScene().getWindow(),
                "/com/hu/fresvue/fxml/cfr/cfr_login.fxml");
        if (pair != null) {
            Stage dialog = pair.getKey();
            CfrLoginController controller = pair.getValue();
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                User user = controller.getUser();
                if (user != null) {
                    showSign(user);
                }
            }
        }
    }

    /**
     * Opens the sign dialog for the first selected file on behalf of the logged-in user, and
     * reloads the sign table when a signature is confirmed.
     */
    private void showSign(User user) {
        Pair<Stage, SignRecordController> pair = DialogUtil.showSignDialog(
                signBtn.getScene().getWindow(),
                "/com/hu/fresvue/fxml/pre/sign_record.fxml", selData.get(0));
        if (pair != null) {
            Stage dialog = pair.getKey();
            SignRecordController controller = pair.getValue();
            controller.setUser(user);
            dialog.showAndWait();
            if (controller.isConfirmed()) {
                initSign();
            }
        }
    }

}
