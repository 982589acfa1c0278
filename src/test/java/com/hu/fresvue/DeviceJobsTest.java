/*
 * Drives the running program through a logger's life: each test writes the logger's settings and
 * CSV recording to the disk folder, plugs it in or reloads it, and answers the read dialog. It
 * then checks the stored database row, the saved record file and the window's labels, chart and
 * table. All tests share one window started once, and each relies on what the earlier ones left:
 * test 2 reloads test 1's logger, test 3 configures it, test 4 swaps in a temperature-only logger
 * that test 5 stops, and tests 6 and 7 reload over the same disk. Run alone or out of @Order, a
 * test loses these preconditions.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.UsbUtil;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The device jobs on one running program, in the order a user meets them: the stand-in logger plays a
 * humidity logger first, then (after an unplug) a temperature-only one.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceJobsTest extends FxTest {

    /**
     * The unit suffix for unit code 0, appended to expected temperature texts; both settings
     * strings say unit=0 to match it.
     */
    private static final String C = DeviceTempUnitEnum.parseCode(0);
    /**
     * Three samples a minute apart: temperatures 4, 5 and 6 give the max 6.0, min 4.0 and average
     * 5.0, and humidity 40, 50 and 60 give 60.0, 40.0 and 50.0, as test 1 expects.
     */
    private static final String TH_CSV = "Date,Time,Temperature(C),Humidity(%RH)\n"
            + "25/03/14,09:00:00,4.0,40.0\n25/03/14,09:01:00,5.0,50.0\n25/03/14,09:02:00,6.0,60.0\n";
    /**
     * Four samples five minutes apart, from 3.0 to 4.5: test 4 expects four table rows, a max of
     * 4.5 and a min of 3.0.
     */
    private static final String T_CSV = "Date,Time,Temperature(C)\n"
            + "02/04/25,10:00:00,3.0\n02/04/25,10:05:00,3.5\n02/04/25,10:10:00,4.0\n02/04/25,10:15:00,4.5\n";

    /**
     * Set once before the first test and kept by all of them, so later tests see the state earlier
     * ones left.
     */
    private static Stage stage;

    @BeforeAll
    static void startProgram() throws Exception {
        stage = startApp();
    }

    /**
     * Settings of a logger with humidity; file= names the CSV on the disk, which becomes the
     * recording's name in the data table and under data/record. Test 3 shows only four alarm rows
     * for it: H1 carries h3's 25, L1 carries l1's 2, and H2 and L2 carry h2 and l2 as humidity.
     */
    private static String humidityLogger(String file) {
        return "status=3\nmodel=DEV-TH20\nserial=DEVTH00001\nversion=V1.02.03\nunit=0\ninterval=1\nperiod=30\n"
                + "utc=+08:00\nstart_time=2025-03-14 09:00:00\ntrip=DEV-TRIP\ndisk=DATALOGGER\nfile=" + file + "\n"
                + "h3=25\nh2=80\nh1=8\nl1=2\nl2=20\nl3=-5\n";
    }

    /**
     * Unlike the humidity logger, h2 and l2 here are temperatures, and test 4 expects all six
     * alarms, each carrying its own key's value.
     */
    private static String temperatureLogger(String file) {
        return "status=3\nmodel=DEV-T10\nserial=DEVT000002\nversion=V2.01.00\nunit=0\ninterval=5\nperiod=60\n"
                + "utc=+08:00\nstart_time=2025-04-02 10:00:00\ntrip=DEV-TRIP-T\ndisk=DATALOGGER\nfile=" + file + "\n"
                + "h3=25\nh2=12\nh1=8\nl1=2\nl2=0\nl3=-5\ndate_order=1\n";
    }

    /** The shown alarm rows of the configuration pane, top down, as "H1 > 25.0°C". */
    private static List<String> alarmRows() throws Exception {
        // Keeps only visible labels and sorts them by GridPane row, so the order follows the
        // layout rather than this array; each label needs a row index. Only the first three words
        // of each are kept, such as "H1 > 25.0°C".
        return fx(() -> Arrays.stream(new String[]{"h1", "h2", "h3", "l1", "l2", "l3"})
                .map(n -> (Label) stage.getScene().lookup("#device_" + n)).filter(Node::isVisible)
                .sorted(Comparator.comparing(GridPane::getRowIndex))
                .map(l -> String.join(" ", Arrays.asList(l.getText().trim().split("\\s+")).subList(0, 3)))
                .collect(Collectors.toList()));
    }

    /**
     * Throws if the table has no column with the id humCol, which fails the test.
     */
    private static boolean humidityColumnShown(TableView<?> table) throws Exception {
        return fx(() -> table.getColumns().stream().filter(c -> "humCol".equals(c.getId())).findFirst().orElseThrow().isVisible());
    }

    @Test
    @Order(1)
    void readsTheLoggerWhenItIsPluggedIn() throws Exception {
        // The disk is written before plugIn, so the first read finds the whole recording.
        writeDisk(humidityLogger("DEV_TH_001"), "DEV_TH_001", TH_CSV);
        plugIn();
        assertEquals(Constant.M109.text(), readLogger());

        assertEquals("DEV-TH20,2025-03-14 09:00:00,3,6.0,4.0,60.0,40.0",
                query("select model, startTime, count, maxTemp, minTemp, maxHum, minHum from data where name = 'DEV_TH_001'"));
        // The device column holds 50 values joined by '&'; positions 0, 1, 9, 11 and 14 hold
        // model, serial, first and last sample time, and count, and position 2 holds the status
        // that test 5 reads.
        List<String> device = Arrays.asList(query("select device from data where name = 'DEV_TH_001'").split("&"));
        assertEquals(50, device.size());
        assertEquals(List.of("DEV-TH20", "DEVTH00001", "2025-03-14 09:00:00", "2025-03-14 09:02:00", "3"),
                List.of(device.get(0), device.get(1), device.get(9), device.get(11), device.get(14)));
        // The record file's third line is the last sample, with time, temperature and humidity.
        assertEquals("2025-03-14 09:02:00,6.0,60.0", Files.readAllLines(Paths.get("data/record/DEV_TH_001.csv")).get(2));

        assertEquals(List.of("DEV-TH20", "DEVTH00001", Constant.M62.text(),
                        TimeTool.formatSet("2025-03-14 09:00:00"), TimeTool.formatSet("2025-03-14 09:02:00"),
                        "6.0" + C, "4.0" + C, "5.0" + C, "60.0%RH", "40.0%RH", "50.0%RH", "5.0" + C),
                values("device_model", "device_id", "device_status", "device_start", "device_end", "device_max_temp",
                        "device_min_temp", "device_avg_temp", "device_max_hum", "device_min_hum", "device_avg_hum", "device_mkt"));
        // Only the version's prefix is pinned.
        assertTrue(values("device_version").get(0).startsWith("V1.02"));
        assertFalse(values("device_time").get(0).isEmpty());

        // the centre shows the recording as chart and table
        assertTrue(fx(find(stage, "#previewBox")::isVisible));
        TableView<?> table = find(stage, "#recordTable");
        assertEquals(3, (int) fx(() -> table.getItems().size()));
        assertTrue(humidityColumnShown(table));
        XYPlot plot = plot();
        // Dataset 1 holds the humidity series here; for the temperature-only logger in test 4 it
        // has no series.
        assertEquals(List.of(3, 3), fx(() -> List.of(plot.getDataset(0).getItemCount(0), plot.getDataset(1).getItemCount(0))));
    }

    @Test
    @Order(2)
    void aFreshlyReadRecordingCarriesItsStoredId() throws Exception {
        // the logger made a new recording; Reload reads it
        writeDisk(humidityLogger("DEV_TH_002"), "DEV_TH_002", TH_CSV);
        // Reload opens a modal dialog, so it is fired without waiting; onFx would block until
        // readLogger answered it.
        later(((Button) find(stage, "#reloadBtn"))::fire);
        assertEquals(Constant.M109.text(), readLogger());

        // getByName gives 0 for an unknown name, as test 6 shows, so a positive id means the
        // recording was stored.
        int id = DataDao.getByName("DEV_TH_002");
        assertTrue(id > 0);
        assertEquals(id, (int) fx(() -> UsbUtil.selData.get(0).getId()));
        assertEquals(id, (int) fx(() -> GlobalData.currData.get(0).getId()));
    }

    @Test
    @Order(3)
    void configureShowsTheLoggerSettings() throws Exception {
        Button config = find(stage, "#configBtn");
        assertFalse(fx(config::isDisabled));
        onFx(config::fire);
        assertTrue(fx(find(stage, "#configPane")::isVisible));
        // The log interval is shown as hours and minutes: interval=1 gives "00:01", and interval=5
        // in test 4 gives "00:05"; utc=+08:00 shows as "UTC+08:00".
        assertEquals(List.of("00:01", "30" + Constant.M107.text(), C, Constant.M66.text(), "00:00", "DEV-TRIP", "UTC+08:00"),
                values("device_log_interval", "device_log_period", "device_temp_unit", "device_start_model",
                        "device_start_delay", "device_trip", "device_utc"));
        // a humidity logger shows one high and one low temperature alarm and the humidity pair
        assertEquals(List.of("H1 > 25.0" + C, "L1 < 2.0" + C, "H2 > 80.0%RH", "L2 < 20.0%RH"), alarmRows());

        // Going back to the preview leaves test 4 starting from the preview box.
        onFx(((Button) find(stage, "#preBtn"))::fire);
        assertTrue(fx(find(stage, "#previewBox")::isVisible));
    }

    @Test
    @Order(4)
    void unplugClearsTheDevicePanesAndReplugReadsAgain() throws Exception {
        unplug();
        // The config button turning disabled is the sign that the program has dropped the logger;
        // it may take up to 15 seconds.
        waitUntil(() -> ((Button) stage.getScene().lookup("#configBtn")).isDisabled(), 15000);
        assertEquals(List.of("", "", "", "", "", "", "", "", ""), values("device_model", "device_id", "device_version",
                "device_status", "device_time", "device_start", "device_max_temp", "device_log_interval", "device_trip"));
        assertEquals(List.of(), alarmRows());
        assertFalse(fx(find(stage, "#previewBox")::isVisible));
        // the tools of the dropped selection wait for the next one
        Button filter = find(stage, "#filterBtn");
        assertTrue(fx(filter::isDisabled));
        assertTrue(fx(((Button) find(stage, "#reloadBtn"))::isDisabled));
        assertTrue(fx(((Button) find(stage, "#stopBtn"))::isDisabled));

        // another logger, temperature only, is plugged in
        writeDisk(temperatureLogger("DEV_T_001"), "DEV_T_001", T_CSV);
        plugIn();
        assertEquals(Constant.M109.text(), readLogger());
        // Without humidity in the recording, the humidity fields show "-" instead of values.
        assertEquals(List.of("DEV-T10", "DEVT000002", TimeTool.formatSet("2025-04-02 10:00:00"), "4.5" + C, "3.0" + C, "-", "-", "-"),
                values("device_model", "device_id", "device_start", "device_max_temp", "device_min_temp",
                        "device_max_hum", "device_min_hum", "device_avg_hum"));
        TableView<?> table = find(stage, "#recordTable");
        assertEquals(4, (int) fx(() -> table.getItems().size()));
        // The filter waits for a selection, so it turns enabled again once the new recording is
        // read.
        assertFalse(fx(filter::isDisabled));
        assertFalse(humidityColumnShown(table));
        XYPlot plot = plot();
        assertEquals(0, (int) fx(() -> plot.getDataset(1).getSeriesCount()));
        // its configuration: every temperature alarm, no humidity
        assertEquals(List.of("00:05", "DEV-TRIP-T"), values("device_log_interval", "device_trip"));
        assertEquals(List.of("H3 > 25.0" + C, "H2 > 12.0" + C, "H1 > 8.0" + C, "L1 < 2.0" + C, "L2 < 0.0" + C, "L3 < -5.0" + C),
                alarmRows());
    }

    @Test
    @Order(5)
    void stopStopsTheLoggerAndReloadReadsItStopped() throws Exception {
        Button stop = find(stage, "#stopBtn");
        assertFalse(fx(stop::isDisabled));
        // Stop opens an alert and waits on it, so it is fired without waiting and answerAlert
        // answers it.
        later(stop::fire);
        assertEquals(Constant.M185.text(), answerAlert());
        assertEquals(List.of(Constant.M63.text()), values("device_status"));
        assertTrue(fx(stop::isDisabled));

        later(((Button) find(stage, "#reloadBtn"))::fire);
        assertEquals(Constant.M109.text(), readLogger());
        assertEquals(List.of(Constant.M63.text()), values("device_status"));
        assertTrue(fx(stop::isDisabled));
        // The stored device text keeps the stopped status after the reload.
        assertEquals("Stopped", query("select device from data where name = 'DEV_T_001'").split("&")[2]);
    }

    @Test
    @Order(6)
    void aLoggerWithoutRecordsOrWithAMiscountedFileShowsNoData() throws Exception {
        unplug();
        waitUntil(() -> ((Button) stage.getScene().lookup("#configBtn")).isDisabled(), 15000);
        // A header with no samples: the read still shows the model and serial but leaves the start
        // empty and stores no row.
        writeDisk(temperatureLogger("DEV_T_EMPTY"), "DEV_T_EMPTY", "Date,Time,Temperature(C)\n");
        plugIn();
        assertEquals(Constant.M110.text(), readLogger());
        assertEquals(List.of("DEV-T10", "DEVT000002", ""), values("device_model", "device_id", "device_start"));
        assertEquals(0, DataDao.getByName("DEV_T_EMPTY"));

        // a row whose time cannot be read: the file holds one row fewer than the logger's total
        writeDisk(temperatureLogger("DEV_T_BAD"), "DEV_T_BAD", T_CSV + "02/04/25,xx:yy:zz,5.0\n");
        // Reload stays enabled after a read that found no data, since the logger is still plugged
        // in.
        later(((Button) find(stage, "#reloadBtn"))::fire);
        assertEquals(Constant.M110.text(), readLogger());
        assertEquals(List.of("DEV-T10"), values("device_model"));
        assertEquals(0, DataDao.getByName("DEV_T_BAD"));
        // The rejected read stores neither a data row nor a record file.
        assertFalse(Files.exists(Paths.get("data/record/DEV_T_BAD.csv")));
    }

    @Test
    @Order(7)
    void aFahrenheitLoggersMktIsWorkedOutInCelsius() throws Exception {
        // Switching unit=0 to unit=1 makes the logger Fahrenheit; 32.0 °F is (32−32)×5/9 = 0 °C
        // and 86.0 °F is (86−32)×5/9 = 30 °C.
        writeDisk(temperatureLogger("DEV_T_F").replace("unit=0", "unit=1"), "DEV_T_F",
                "Date,Time,Temperature(F)\n02/04/25,10:00:00,32.0\n02/04/25,10:05:00,86.0\n");
        later(((Button) find(stage, "#reloadBtn"))::fire);
        assertEquals(Constant.M109.text(), readLogger());
        // 0 and 30 degrees Celsius have an MKT of 24.0, which is 75.2 degrees Fahrenheit
        assertEquals(List.of("75.2" + DeviceTempUnitEnum.parseCode(1)), values("device_mkt"));
    }
}
