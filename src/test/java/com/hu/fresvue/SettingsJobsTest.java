package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hu.fresvue.db.SqLiteDb;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.util.CommonUtil;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The settings pane's jobs on one running program; the settings job ends with a restart, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsJobsTest extends FxTest {

    private static final String SETTINGS = "status=3\nunit=0\nmodel=SET-T1\nserial=SET0001\nversion=V1.00.00\n"
            + "interval=1\nperiod=30\nutc=+00:00\nclock=2025-03-14 09:30:00\nstart_time=2025-03-14 09:00:00\n"
            + "trip=SET-TRIP\ndate_order=0\nh3=25\nh2=15\nh1=8\nl1=2\nl2=0\nl3=-5\ndisk=DATALOGGER\nfile=SET_CLOCK\n";
    private static final String CSV = "Date,Time,Temperature(C)\n25/03/14,09:00:00,4.0\n25/03/14,09:01:00,20.0\n25/03/14,09:02:00,-5.5\n";
    private static final String HELP_MESSAGE = "File does not exist or Desktop is not supported";

    private static Stage stage;

    @BeforeAll
    static void startProgram() throws Exception {
        stage = startApp();
        onFx(((Button) find(stage, "#setBtn"))::fire);
    }

    @Test
    @Order(1)
    void helpShowsItsMessageWithoutAPdfViewerAndWithoutTheFile() throws Exception {
        // this machine has no desktop viewer for PDF files
        press(stage, "Help");
        assertEquals(HELP_MESSAGE, answerAlert());
        Files.delete(Paths.get("help.pdf"));
        press(stage, "Help");
        assertEquals(HELP_MESSAGE, answerAlert());
    }

    @Test
    @Order(2)
    void aboutShowsItsDialogAndCloses() throws Exception {
        press(stage, "About");
        Stage about = dialogWith("#textArea");
        Image image = fx(((ImageView) find(about, "#textArea"))::getImage);
        waitUntil(() -> image.getProgress() == 1, 10000);
        assertFalse(image.isError());
        press(about, "Close");
        waitUntil(() -> !about.isShowing(), 10000);
    }

    @Test
    @Order(3)
    void chosenFormatsAndUnitAreSavedFollowedEverywhereAndShownAfterARestart() throws Exception {
        writeDisk(SETTINGS, "SET_CLOCK", CSV);
        plugIn();
        Stage read = dialogWith("#sureBtn");
        waitUntil(() -> read.getScene().lookup("#sureBtn").isVisible(), 20000);
        press(read, "OK");
        answerAlertByKey();
        Label clock = find(stage, "#device_time");
        waitUntil(() -> clock.getText().contains("2025/03/14 09:3"), 10000);

        onFx(((Button) find(stage, "#setBtn"))::fire);
        ComboBox<String> date = inSettings(stage, "#dateComb");
        ComboBox<String> time = inSettings(stage, "#timeComb");
        ComboBox<String> unit = inSettings(stage, "#tempComb");
        assertEquals(Arrays.asList("YYYY/MM/DD", "HH:MM:SS", 0),
                fx(() -> Arrays.asList(date.getValue(), time.getValue(), unit.getSelectionModel().getSelectedIndex())));
        onFx(() -> date.setValue("MM/DD/YYYY"));
        onFx(() -> time.setValue("MM:SS:HH"));
        onFx(() -> unit.getSelectionModel().select(1));
        LocalDateTime now = LocalDateTime.now();
        assertEquals("Example: " + now.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), text(inSettings(stage, "#dateLabel")));
        String example = text(inSettings(stage, "#timeLabel"));
        assertTrue(example.matches("Example: \\d\\d:\\d\\d:" + now.format(DateTimeFormatter.ofPattern("HH"))), example);

        press(stage, "Save");
        assertEquals("Save the settings?", answerAlert());
        assertEquals("Saved successfully", answerAlert());
        assertEquals(Map.of(ConfigKey.DATE_FORMAT, "MM/DD/YYYY", ConfigKey.TIME_FORMAT, "MM:SS:HH", ConfigKey.TEMP_UNIT, "1"), storedSettings());

        // the device clock ticks on in the new format (09:30:xx shows as 30:xx:09), and so do the tables
        Thread.sleep(1500);
        assertTrue(text(clock).matches("Device time: 03/14/2025 30:\\d\\d:09"), text(clock));
        TableView<DataRecordVo> records = find(stage, "#recordTable");
        assertEquals("03/14/2025 01:00:09", fx(() -> records.getColumns().get(1).getCellData(1)));
        onFx(((Button) find(stage, "#historyBtn"))::fire);
        TableView<Data> history = find(stage, "#historyTable");
        waitUntil(() -> history.getItems().size() == 1, 5000);
        assertEquals("03/14/2025 00:00:09", fx(() -> history.getItems().get(0).getStartTime()));

        // the CSV/TXT export of the open recording, with its temperatures converted as the preview hands them over
        Data data = GlobalData.currData.get(0);
        List<DataRecordVo> rows = CsvUtil.read(data.getName());
        List<String> xValues = rows.stream().map(DataRecordVo::getTime).collect(Collectors.toList());
        List<Double> yValues = rows.stream().map(r -> (double) CommonUtil.tempChange(r.getTemperature(), 0)).collect(Collectors.toList());
        Map<String, String> map = new HashMap<>();
        map.put("name", data.getName());
        map.put("format", GlobalData.getDate() + " " + GlobalData.getTime());
        map.put("device", data.getDevice());
        String export = StringTool.getCsvData(map, xValues, yValues, List.of(0d, 0d, 0d), null).stream()
                .map(r -> String.join(",", r)).collect(Collectors.joining("\n"));
        assertTrue(export.contains("Time Format: ,MM/DD/YYYY MM:SS:HH"), export);
        assertTrue(export.contains("Start Time: ,03/14/2025 00:00:09,Highest Temperature: ,68.0°F"), export);
        assertTrue(export.endsWith("Date,Time,Temperature:°F\n03/14/2025,00:00:09,39.2\n03/14/2025,01:00:09,68.0\n03/14/2025,02:00:09,22.1"), export);

        // a restart: a new window, with the config cache dropped so that the settings come from the table
        unplug();
        onFx(stage::close);
        Field cache = ConfigUtil.class.getDeclaredField("configs");
        cache.setAccessible(true);
        cache.set(null, null);
        Stage again = startApp();
        onFx(((Button) find(again, "#setBtn"))::fire);
        ComboBox<String> date2 = inSettings(again, "#dateComb");
        ComboBox<String> time2 = inSettings(again, "#timeComb");
        ComboBox<String> unit2 = inSettings(again, "#tempComb");
        assertEquals(Arrays.asList("MM/DD/YYYY", "MM:SS:HH", 1),
                fx(() -> Arrays.asList(date2.getValue(), time2.getValue(), unit2.getSelectionModel().getSelectedIndex())));
        onFx(again::close);
    }

    @Test
    @Order(4)
    void anExportMadeUnderEachTimeFormatImportsBackInTheStoredFormat() throws Exception {
        String device = "SET-T2&SET0002&Stopped&Button Start&0&1&30&V1.00.&SET-TRIP&2025-03-14 09:00:00&20.0"
                + "&2025-03-14 09:02:00&-5.5&6.2&3&12.2&25.0&15.0&8.0&2.0&0.0&-5.0";
        for (String format : new String[]{"HH:MM:SS", "MM:SS:HH", "SS:MM:HH"}) {
            ConfigUtil.save(ConfigKey.TIME_FORMAT, format);
            String name = "SET_IMPORT_" + format.substring(0, 2);
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("format", GlobalData.getDate() + " " + GlobalData.getTime());
            map.put("device", device);
            String export = StringTool.getCsvData(map, List.of("2025-03-14 09:00:00", "2025-03-14 09:01:00", "2025-03-14 09:02:00"),
                    List.of(4.0, 20.0, -5.5), List.of(0d, 0d, 0d), null).stream()
                    .map(r -> String.join(",", r)).collect(Collectors.joining("\n"));
            Files.writeString(Paths.get(name + ".csv"), export);

            assertTrue(CsvUtil.readImport(name + ".csv"), format);
            assertEquals(List.of("2025-03-14 09:00:00,4.0,", "2025-03-14 09:01:00,20.0,", "2025-03-14 09:02:00,-5.5,"),
                    Files.readAllLines(Paths.get("data/record/" + name + ".csv")), format);
        }
    }

    /**
     * Answers with the Enter key the alert that opens as the read dialog closes: JavaFX holds every
     * runLater until the closed dialog's event loop ends, which waits for this alert, so fx() cannot reach it.
     */
    private static String answerAlertByKey() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        DialogPane pane = null;
        while (pane == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no alert");
            Thread.sleep(200);
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) pane = (DialogPane) w.getScene().getRoot();
            }
        }
        Thread.sleep(500);
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        DialogPane shown = pane;
        waitUntil(() -> shown.getScene() == null || !shown.getScene().getWindow().isShowing(), 10000);
        return shown.getContentText();
    }

    /** A node of the settings pane (the history pane has a timeComb too). */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T inSettings(Stage stage, String selector) throws Exception {
        return fx(() -> (T) stage.getScene().lookup("#setPane").lookup(selector));
    }

    private static Map<String, String> storedSettings() throws Exception {
        Map<String, String> map = new HashMap<>();
        try (Connection conn = SqLiteDb.connect();
             ResultSet rs = conn.createStatement().executeQuery("select key, value from config")) {
            while (rs.next()) map.put(rs.getString(1), rs.getString(2));
        }
        map.keySet().retainAll(List.of(ConfigKey.DATE_FORMAT, ConfigKey.TIME_FORMAT, ConfigKey.TEMP_UNIT));
        return map;
    }
}
