/*
 * Drives the settings pane's jobs on one shared running program, in a fixed order. The static
 * stage is started once and reused by every test, so each test relies on the state the earlier
 * ones left: the deleted help file, the saved date, time and unit formats, and the logger data
 * that was read in. The third test ends by closing a restarted program, so only the tests after it
 * that use no stage can follow. The fifth test also changes the default format locale and restores
 * it afterwards.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.ConfigKey;
import com.hu.fresvue.util.ConfigUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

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

    /**
     * Settings file that writeDisk puts on the simulated logger disk. Its clock and start time
     * anchor every time the tests below expect.
     */
    private static final String SETTINGS = "status=3\nunit=0\nmodel=SET-T1\nserial=SET0001\nversion=V1.00.00\n"
            + "interval=1\nperiod=30\nutc=+00:00\nclock=2025-03-14 09:30:00\nstart_time=2025-03-14 09:00:00\n"
            + "trip=SET-TRIP\ndate_order=0\nh3=25\nh2=15\nh1=8\nl1=2\nl2=0\nl3=-5\ndisk=DATALOGGER\nfile=SET_CLOCK\n";
    /**
     * Three readings taken one minute apart, at 4.0, 20.0 and -5.5 °C. In °F (C × 1.8 + 32) they
     * become 39.2, 68.0 and 22.1.
     */
    private static final String CSV = "Date,Time,Temperature(C)\n25/03/14,09:00:00,4.0\n25/03/14,09:01:00,20.0\n25/03/14,09:02:00,-5.5\n";
    private static final String HELP_MESSAGE = "File does not exist or Desktop is not supported";

    /**
     * Shared by every ordered test, so each one sees what the earlier tests changed.
     */
    private static Stage stage;

    @BeforeAll
    static void startProgram() throws Exception {
        stage = startApp();
        // Opens the settings pane once, before any test presses its buttons.
        onFx(((Button) find(stage, "#setBtn"))::fire);
    }

    @Test
    @Order(1)
    void helpShowsItsMessageWithoutAPdfViewerAndWithoutTheFile() throws Exception {
        // this machine has no desktop viewer for PDF files
        press(stage, "Help");
        assertEquals(HELP_MESSAGE, answerAlert());
        // The file must still exist here, or Files.delete throws; the second press checks the same
        // message once the file is gone.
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
        // The image can load asynchronously, so isError is checked only after progress reaches 1.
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
        readLogger();
        Label clock = find(stage, "#device_time");
        waitUntil(() -> clock.getText().contains("2025/03/14 09:3"), 10000);

        onFx(((Button) find(stage, "#setBtn"))::fire);
        ComboBox<String> date = inSettings(stage, "#dateComb");
        ComboBox<String> time = inSettings(stage, "#timeComb");
        ComboBox<String> unit = inSettings(stage, "#tempComb");
        // These are the defaults before anything is chosen; the unit is the selected index, not
        // its text.
        assertEquals(Arrays.asList("YYYY/MM/DD", "HH:MM:SS", 0),
                fx(() -> Arrays.asList(date.getValue(), time.getValue(), unit.getSelectionModel().getSelectedIndex())));
        onFx(() -> date.setValue("MM/DD/YYYY"));
        onFx(() -> time.setValue("MM:SS:HH"));
        onFx(() -> unit.getSelectionModel().select(1));
        LocalDateTime now = LocalDateTime.now();
        assertEquals("Example: " + now.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), text(inSettings(stage, "#dateLabel")));
        String example = text(inSettings(stage, "#timeLabel"));
        // Only the hour is pinned, because minutes and seconds can change between taking now and
        // reading the label.
        assertTrue(example.matches("Example: \\d\\d:\\d\\d:" + now.format(DateTimeFormatter.ofPattern("HH"))), example);

        press(stage, "Save");
        // Saving takes two alerts, a confirmation and then the success notice.
        assertEquals("Save the settings?", answerAlert());
        assertEquals("Saved successfully", answerAlert());
        // The rows are ordered by key, so the list order is fixed.
        assertEquals(List.of("DATE_FORMAT,MM/DD/YYYY", "TEMP_UNIT,1", "TIME_FORMAT,MM:SS:HH"),
                rows("select key, value from config where key in ('DATE_FORMAT', 'TEMP_UNIT', 'TIME_FORMAT') order by key"));

        // the device clock ticks on in the new format (09:30:xx shows as 30:xx:09), and so do the tables
        waitUntil(() -> clock.getText().matches("Device time: 03/14/2025 30:\\d\\d:09"), 5000);
        TableView<DataRecordVo> records = find(stage, "#recordTable");
        // Column 1 of row 1 is the second reading, 09:01:00, which MM:SS:HH shows as 01:00:09.
        assertEquals("03/14/2025 01:00:09", fx(() -> records.getColumns().get(1).getCellData(1)));
        onFx(((Button) find(stage, "#historyBtn"))::fire);
        TableView<Data> history = find(stage, "#historyTable");
        waitUntil(() -> history.getItems().size() == 1, 5000);
        // The recording starts at 09:00:00, shown as 00:00:09.
        assertEquals("03/14/2025 00:00:09", fx(() -> history.getItems().get(0).getStartTime()));

        // the CSV export of the shown recording follows them too, with the temperatures in °F
        onFx(((Button) find(stage, "#preBtn"))::fire);
        later(((Button) find(stage, "#exportBtn"))::fire);
        Stage dialog = dialogWith("#csv");
        Path file = newFile("SET_export.csv");
        later(((Button) find(dialog, "#csv"))::fire);
        // Answers the save dialog titled M140 with the new file; the alert then reports M141
        // followed by that path.
        chooseFile(Constant.M140.text(), file);
        assertEquals(Constant.M141.text() + file, answerAlert());
        String export = Files.readString(file);
        assertTrue(export.contains("Time Format: ,MM/DD/YYYY MM:SS:HH"), export);
        // The highest reading, 20 °C, exports as 68.0 °F.
        assertTrue(export.contains("Start Time: ,03/14/2025 00:00:09,Highest Temperature: ,68.0°F"), export);
        assertTrue(export.endsWith("Date,Time,Temperature:°F\n03/14/2025,00:00:09,39.2\n03/14/2025,01:00:09,68.0\n03/14/2025,02:00:09,22.1\n"), export);

        // and so do the figures of a filtered export: 4 and 20 °C, with an MKT of 15.2 °C
        later(((Button) find(stage, "#filterBtn"))::fire);
        Stage filter = dialogWith("#startPicker");
        DateTimePicker from = find(filter, "#startPicker"), to = find(filter, "#endPicker");
        onFx(() -> {
            // The range from 09:00 to 09:01 keeps the first two readings and drops -5.5 °C.
            from.setDateTimeValue(LocalDateTime.of(2025, 3, 14, 9, 0));
            to.setDateTimeValue(LocalDateTime.of(2025, 3, 14, 9, 1));
        });
        press(filter, Constant.M127.text());
        waitUntil(() -> !filter.isShowing(), 10000);
        later(((Button) find(stage, "#exportBtn"))::fire);
        Path filtered = newFile("SET_filtered.csv");
        later(((Button) find(dialogWith("#csv"), "#csv"))::fire);
        chooseFile(Constant.M140.text(), filtered);
        assertEquals(Constant.M141.text() + filtered, answerAlert());
        String part = Files.readString(filtered);
        // 4 °C gives 39.2 °F, 20 °C gives 68.0 °F, and the MKT of 15.2 °C gives 59.36, shown as
        // 59.4 °F.
        assertTrue(part.contains("Highest Temperature: ,68.0°F") && part.contains("Lowest Temperature: ,39.2°F")
                && part.contains("MKT: ,59.4°F"), part);

        // after a restart the settings come from the table
        unplug();
        // The logger is unplugged first; restart hands back the new program's stage, which is used
        // from here on.
        Stage again = restart();
        onFx(((Button) find(again, "#setBtn"))::fire);
        ComboBox<String> date2 = inSettings(again, "#dateComb");
        ComboBox<String> time2 = inSettings(again, "#timeComb");
        ComboBox<String> unit2 = inSettings(again, "#tempComb");
        assertEquals(Arrays.asList("MM/DD/YYYY", "MM:SS:HH", 1),
                fx(() -> Arrays.asList(date2.getValue(), time2.getValue(), unit2.getSelectionModel().getSelectedIndex())));
        // Closes the restarted program, which ends this shared run.
        onFx(again::close);
    }

    @Test
    @Order(4)
    void anExportMadeUnderTheMinuteFirstTimeFormatImportsBackInTheStoredFormat() throws Exception {
        // Stores the minute-first format straight into the config, without the settings pane.
        ConfigUtil.save(ConfigKey.TIME_FORMAT, "MM:SS:HH");
        importReport("SET_IMPORT", LocalDateTime.of(2025, 3, 14, 9, 0), false, 4.0, 20.0, -5.5);
        // Whatever the stored format, the imported record file keeps plain yyyy-MM-dd HH:mm:ss
        // timestamps.
        assertEquals(List.of("2025-03-14 09:00:00,4.0,", "2025-03-14 09:01:00,20.0,", "2025-03-14 09:02:00,-5.5,"),
                Files.readAllLines(Paths.get("data/record/SET_IMPORT.csv")));
    }

    @Test
    @Order(5)
    void temperaturesConvertUnderADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // In the German locale the decimal separator is a comma; the export must still write 68.0
        // with a point.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            // the export's layout of a recording in °C, with °F chosen
            String export = Files.readString(report("SET_COMMA", LocalDateTime.of(2025, 3, 14, 9, 0), false, 4.0, 20.0));
            assertTrue(export.contains("Highest Temperature: ,68.0°F"), export);
        } finally {
            // Runs in finally, so a failing assertion still restores the locale for later code.
            Locale.setDefault(Locale.Category.FORMAT, locale);
        }
    }

    /** A node of the settings pane (the history pane has a timeComb too). */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T inSettings(Stage stage, String selector) throws Exception {
        // The cast is unchecked, so a wrong T fails only when the caller uses the node.
        return fx(() -> (T) stage.getScene().lookup("#setPane").lookup(selector));
    }
}
