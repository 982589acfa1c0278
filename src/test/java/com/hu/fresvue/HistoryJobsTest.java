/*
 * Drives the history pane of one running program through its own controls and checks the outcome
 * on screen, in the database and in the CSV folder. The stage is started on the first test and
 * kept in a static field. Before each test, every listed recording and its stored copy are
 * deleted, and History is fired. Each test builds its own recordings with importReport and calls
 * refresh so the table reloads them. It then works through selection models, buttons and synthetic
 * events, and reads results back through fx. The helpers at the end read the names, read cell text
 * and enter a search keyword.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.db.SignRecordDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.model.DataQo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.TimeTool;

import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The history pane's jobs, in the running program with no logger plugged in: each test starts
 * from the history list with no recordings and makes its own through the import job.
 */
class HistoryJobsTest extends FxTest {

    private static Stage stage;

    @BeforeEach
    void historyListWithoutRecordings() throws Exception {
        if (stage == null) stage = startApp();
        // Deleting both the row and its CSV copy by name keeps recordings made by earlier tests
        // out of this test's list and out of the CSV-folder checks.
        for (Data data : DataDao.list(new DataQo())) {
            DataDao.remove(data.getId());
            CsvUtil.remove(data.getName());
        }
        // Back is visible only while a recording is open; firing it first returns to the list, so
        // History then starts from the same screen whichever test ran before.
        Button back = find(stage, "#backBtn");
        if (fx(back::isVisible)) onFx(back::fire);
        onFx(((Button) find(stage, "#historyBtn"))::fire);
    }

    @Test
    void presetsPickersAndKeywordNarrowTheListAndClearingAPickerRemovesItsBound() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // Recordings one week, two months, five months and a year old, each with the two readings
        // 4.0 and 5.0; the list shows them oldest first.
        importReport("HIS_B_week", now.minusDays(7), true, 4.0, 5.0);
        importReport("HIS_B_twomonths", now.minusDays(60), true, 4.0, 5.0);
        importReport("HIS_B_fivemonths", now.minusDays(150), true, 4.0, 5.0);
        importReport("HIS_B_year", now.minusDays(365), true, 4.0, 5.0);
        refresh();
        TableView<Data> table = find(stage, "#historyTable");
        assertEquals(List.of("HIS_B_year", "HIS_B_fivemonths", "HIS_B_twomonths", "HIS_B_week"), names());
        // Row 3 is HIS_B_week, the newest. Its humidity bounds of 50.0 and 51.0 show that
        // importReport gives its readings humidity rising from 50.0.
        assertEquals("SIM-TH20", text(table, "#modelCol", 3));
        assertEquals("SIM0000001", text(table, "#deviceIdCol", 3));
        assertEquals(TimeTool.localTimeToStr(now.minusDays(7).withNano(0)), text(table, "#startCol", 3));
        assertEquals("2", text(table, "#countCol", 3));
        assertEquals("5.0", text(table, "#maxTempCol", 3));
        assertEquals("4.0", text(table, "#minTempCol", 3));
        assertEquals("51.0", text(table, "#maxHumCol", 3));
        assertEquals("50.0", text(table, "#minHumCol", 3));

        // the third preset spans six months
        ComboBox<String> preset = find(stage, "#timeComb");
        // With the six-month preset, the 150-day recording is kept and only the 365-day one drops
        // out.
        onFx(() -> preset.getSelectionModel().select(2));
        assertEquals(List.of("HIS_B_fivemonths", "HIS_B_twomonths", "HIS_B_week"), names());

        // a start picked by hand replaces the preset's; Clear removes it again
        DateTimePicker start = find(stage, "#startPicker"), end = find(stage, "#endPicker");
        // A start 90 days back excludes both the 150-day and the 365-day recordings.
        pick(start, now.minusDays(90));
        assertEquals(List.of("HIS_B_twomonths", "HIS_B_week"), names());
        // Clearing the picker lifts the start bound completely. The year-old recording comes back,
        // so the six-month preset's bound is not restored.
        pick(start, null);
        assertEquals(List.of("HIS_B_year", "HIS_B_fivemonths", "HIS_B_twomonths", "HIS_B_week"), names());
        // An end 30 days back drops only the week-old recording.
        pick(end, now.minusDays(30));
        assertEquals(List.of("HIS_B_year", "HIS_B_fivemonths", "HIS_B_twomonths"), names());
        pick(end, null);
        assertEquals(4, names().size());

        // The keyword matches part of a name: "months" keeps HIS_B_twomonths and HIS_B_fivemonths,
        // and an empty keyword removes the filter.
        keyword("months");
        assertEquals(List.of("HIS_B_fivemonths", "HIS_B_twomonths"), names());
        keyword("");
        assertEquals(4, names().size());
    }

    @Test
    void detailAndDoubleClickOpenTheRecordingAndBackReturnsToTheList() throws Exception {
        // Nanoseconds are dropped so the time written back from the store compares equal to the
        // formatted start.
        LocalDateTime start = LocalDateTime.now().minusDays(2).withNano(0);
        importReport("HIS_O_one", start, true, 4.0, 6.0, 5.0);
        SignRecordDao.createTable();
        // One sign record tied to this recording, which the detail view's sign table has to list.
        SignRecordDao.save(new SignRecord("qa", "Quinn Ames", "Reviewed", DataDao.getByName("HIS_O_one")));
        refresh();
        TableView<Data> table = find(stage, "#historyTable");
        onFx(() -> table.getSelectionModel().select(0));
        press(stage, "Detail");

        // Detail swaps the list for the preview; 10000 is the limit handed to waitUntil.
        waitUntil(() -> node("#previewBox").isVisible() && !node("#historyTable").isVisible(), 10000);
        ChartViewer chart = find(stage, "#chart");
        // Dataset 0 holds temperature: one series for one recording, with a point for each of its
        // three readings.
        XYDataset temps = fx(() -> chart.getChart().getXYPlot().getDataset(0));
        assertEquals(1, fx(temps::getSeriesCount));
        assertEquals(3, fx(() -> temps.getItemCount(0)));
        assertEquals(3, fx(() -> ((TableView<?>) node("#recordTable")).getItems().size()));
        TableView<SignRecord> signs = find(stage, "#signTable");
        assertEquals(List.of("Reviewed"), fx(() -> signs.getItems().stream().map(SignRecord::getSign).collect(Collectors.toList())));
        // its statistics in the right pane, above Back
        assertTrue(fx(() -> node("#rInfoPane").isVisible() && node("#rHistoryPane").isVisible()));
        assertEquals("Start time: " + TimeTool.localTimeToStr(start), text((Label) find(stage, "#device_start")));
        assertEquals("Max temperature: 6.0°C", text((Label) find(stage, "#device_max_temp")));

        press(stage, "Back");
        waitUntil(() -> node("#historyTable").isVisible() && node("#hisBox").isVisible(), 10000);
        // The statistics pane belongs to the preview and is hidden again once the list is back.
        assertFalse(fx(() -> node("#rInfoPane").isVisible()));

        // a double click opens it as well
        onFx(() -> {
            table.getSelectionModel().select(0);
            // A primary-button click event with a click count of 2 is fired straight at the table,
            // at (10, 40), so the table's double-click handling opens the selected row.
            table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 40, 10, 40, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        waitUntil(() -> node("#previewBox").isVisible() && node("#backBtn").isVisible(), 10000);
        assertEquals(3, fx(() -> ((TableView<?>) node("#recordTable")).getItems().size()));
    }

    @Test
    void compareOverlaysUpToFiveRecordingsAndRefusesASixth() throws Exception {
        LocalDateTime start = LocalDateTime.now().minusDays(3).withNano(0);
        // Seven recordings with the same start. Recording i holds readings i, i+1 and i+2; for
        // example, HIS_C_3 reads 3, 4 and 5.
        for (int i = 1; i <= 7; i++) importReport("HIS_C_" + i, start, true, i, i + 1, i + 2);
        refresh();
        TableView<Data> table = find(stage, "#historyTable");
        // Three rows selected together give three overlaid series of three points each.
        onFx(() -> table.getSelectionModel().selectIndices(0, 1, 2));
        press(stage, "Detail");
        waitUntil(() -> node("#previewBox").isVisible(), 10000);
        ChartViewer chart = find(stage, "#chart");
        XYDataset temps = fx(() -> chart.getChart().getXYPlot().getDataset(0));
        assertEquals(3, fx(temps::getSeriesCount));
        assertEquals(3, fx(() -> temps.getItemCount(2)));
        // every point lies inside the axes' ranges, so the three lines show on one chart
        assertTrue(fx(() -> {
            XYPlot plot = chart.getChart().getXYPlot();
            Range x = plot.getDomainAxis().getRange();
            Range y = plot.getRangeAxis().getRange();
            for (int s = 0; s < temps.getSeriesCount(); s++) {
                for (int i = 0; i < temps.getItemCount(s); i++) {
                    if (!x.contains(temps.getXValue(s, i)) || !y.contains(temps.getYValue(s, i))) return false;
                }
            }
            return true;
        }));
        // a point's tooltip shows its time, since the files share a time axis whatever the axis mode
        String tip = fx(() -> {
            // The first data-item entity gives an on-screen point. Its area's centre is converted
            // from canvas to scene coordinates, because the MouseEvent's x and y are read in scene
            // coordinates.
            XYItemEntity item = (XYItemEntity) chart.getCanvas().getRenderingInfo().getEntityCollection().getEntities().stream()
                    .filter(e -> e instanceof XYItemEntity).findFirst().orElseThrow();
            Rectangle2D area = item.getArea().getBounds2D();
            Point2D at = chart.getCanvas().localToScene(area.getCenterX(), area.getCenterY());
            chart.getCanvas().fireEvent(new MouseEvent(MouseEvent.MOUSE_MOVED, at.getX(), at.getY(), 0, 0,
                    MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null));
            // The tooltip shows up as its own window, so it is found among the open windows that
            // are showing.
            return Window.getWindows().stream().filter(w -> w instanceof Tooltip && w.isShowing()).map(w -> ((Tooltip) w).getText())
                    .findFirst().orElseThrow();
        });
        // The readings are a minute apart, so the tip has to begin with start plus 0, 1 or 2
        // minutes and then a newline. The tip itself is the failure message.
        assertTrue(List.of(0, 1, 2).stream().map(m -> TimeTool.localTimeToStr(start.plusMinutes(m))).anyMatch(t -> tip.startsWith(t + "\n")), tip);
        press(stage, "Back");
        waitUntil(() -> node("#historyTable").isVisible(), 10000);

        // selectRange excludes its end index, so 0 to 5 selects rows 0 to 4, which is five rows.
        onFx(() -> table.getSelectionModel().selectRange(0, 5));
        assertEquals(5, fx(() -> table.getSelectionModel().getSelectedItems().size()));
        // The sixth pick is queued with later, and the alert it raises (text M113) is answered
        // next. The selection stays at five rows.
        later(() -> table.getSelectionModel().select(5));
        assertEquals(Constant.M113.text(), answerAlert());
        assertEquals(5, fx(() -> table.getSelectionModel().getSelectedItems().size()));
        // seven rows selected at once, as by a shift-click, leave five too
        onFx(() -> table.getSelectionModel().clearSelection());
        // Selecting rows 0 to 6 in one call is cut back to five as well, with the same alert.
        later(() -> table.getSelectionModel().selectRange(0, 7));
        assertEquals(Constant.M113.text(), answerAlert());
        assertEquals(5, fx(() -> table.getSelectionModel().getSelectedItems().size()));
    }

    @Test
    void deleteRemovesTheRowsAndCopiesOnlyAfterConfirmation() throws Exception {
        LocalDateTime start = LocalDateTime.now().minusDays(4).withNano(0);
        importReport("HIS_D_keep", start, true, 4.0, 5.0);
        importReport("HIS_D_gone1", start, true, 4.0, 5.0);
        importReport("HIS_D_gone2", start, true, 4.0, 5.0);
        refresh();
        TableView<Data> table = find(stage, "#historyTable");
        // The first two rows are selected; the assertions below expect HIS_D_keep to be the one
        // left.
        onFx(() -> table.getSelectionModel().selectIndices(0, 1));

        // The first press is declined with answerAlert(false), and the confirmation text M118 is
        // checked. All three rows stay.
        press(stage, Constant.M178.text());
        assertEquals(Constant.M118.text(), answerAlert(false));
        assertEquals(3, names().size());

        press(stage, Constant.M178.text());
        assertEquals(Constant.M118.text(), answerAlert(true));
        waitUntil(() -> table.getItems().size() == 1, 10000);
        assertEquals(List.of("HIS_D_keep"), names());
        // The database and the CSV folder have to match the table: the gone recordings lose both
        // their rows and their copies.
        assertEquals(List.of("HIS_D_keep"), DataDao.list(new DataQo()).stream().map(Data::getName).collect(Collectors.toList()));
        assertFalse(Files.exists(Paths.get(CsvUtil.CSV_PATH, "HIS_D_gone1.csv")));
        assertFalse(Files.exists(Paths.get(CsvUtil.CSV_PATH, "HIS_D_gone2.csv")));
        assertTrue(Files.exists(Paths.get(CsvUtil.CSV_PATH, "HIS_D_keep.csv")));

        // the refreshed list has no selection
        press(stage, "Detail");
        // The list reloaded after deleting has no selection, so Detail answers with alert M117.
        assertEquals(Constant.M117.text(), answerAlert());
    }

    @Test
    void noteIsSavedAndShownAndAnEmptyNoteIsRefused() throws Exception {
        LocalDateTime start = LocalDateTime.now().minusDays(5).withNano(0);
        importReport("HIS_N_a", start, true, 4.0, 5.0);
        importReport("HIS_N_b", start, true, 4.0, 5.0);
        refresh();
        TableView<Data> table = find(stage, "#historyTable");

        // With two rows selected, the note button refuses with alert M120 before any dialog opens.
        onFx(() -> table.getSelectionModel().selectIndices(0, 1));
        press(stage, Constant.M55.text());
        assertEquals(Constant.M120.text(), answerAlert());

        onFx(() -> table.getSelectionModel().clearAndSelect(1));
        press(stage, Constant.M55.text());
        Stage dialog = dialogWith("#noteField");
        // Confirming an empty note raises alert M121 and leaves the dialog open, so the same
        // dialog can be retried.
        type(dialog, "#noteField", "");
        press(dialog, Constant.M127.text());
        assertEquals(Constant.M121.text(), answerAlert());
        assertTrue(fx(dialog::isShowing));
        type(dialog, "#noteField", "Checked by QA");
        press(dialog, Constant.M127.text());
        waitUntil(() -> !dialog.isShowing(), 10000);

        // Both recordings share a start time. After the reload, row 1 is still HIS_N_a, the row
        // that received the note.
        waitUntil(() -> "Checked by QA".equals(table.getItems().get(1).getNote()), 10000);
        assertEquals("HIS_N_a", fx(() -> table.getItems().get(1).getName()));
        assertEquals("Checked by QA", text(table, "#noteCol", 1));
    }

    @Test
    void importedReportBecomesAListedRecordingWithItsCopy() throws Exception {
        LocalDateTime start = LocalDateTime.now().minusDays(6).withNano(0);
        // The generated report is moved to a file named HIS_I_report.csv, and that file name
        // becomes the recording's name. Its four readings give a count of 4, a maximum of 7.5 and
        // a minimum of 3.5.
        Path report = Files.move(report("HIS_I_report", start, true, 3.5, 7.5, 5.0, 4.0), newFile("HIS_I_report.csv"));
        // Fired through later because the file chooser it opens, titled M76, is answered by
        // chooseFile.
        later(((Button) find(stage, "#importBtn"))::fire);
        chooseFile(Constant.M76.text(), report);
        assertEquals(Constant.M195.text(), answerAlert());
        assertEquals(List.of("HIS_I_report"), names());
        Data data = DataDao.list(new DataQo()).get(0);
        assertEquals(4, data.getCount());
        assertEquals(7.5f, data.getMaxTemp());
        assertEquals(3.5f, data.getMinTemp());
        assertEquals(TimeTool.localTimeToStr(start), data.getStartTime());
        List<String> copy = Files.readAllLines(Paths.get(CsvUtil.CSV_PATH, "HIS_I_report.csv"));
        assertEquals(4, copy.size());
        // The stored copy has one line per reading and no header: the time in database format, the
        // temperature, then humidity 50.0.
        assertEquals(TimeTool.formatDb(start) + ",3.5,50.0", copy.get(0));

        // a file in another layout is refused and creates nothing
        Path other = newFile("HIS_I_other.csv");
        // A header layout the importer does not accept raises alert M196 and adds no recording.
        Files.writeString(other, "Date,Time,Temperature\n25/03/14,09:00:00,4.2\n");
        later(((Button) find(stage, "#importBtn"))::fire);
        chooseFile(Constant.M76.text(), other);
        assertEquals(Constant.M196.text(), answerAlert());
        assertEquals(1, DataDao.list(new DataQo()).size());
    }

    @Test
    void exportOfALoggerRecordingWithoutItsLowHumidityAlarmImportsBackWithItsTrip() throws Exception {
        // The disk's limits h3, h2, l1 and l2 hold 25, 80, 2 and 0; these values come back in the
        // stored device fields checked at the end.
        writeDisk("status=3\nmodel=HIS-TH20\nserial=HISTH00001\nversion=V1.02.03\nunit=0\ninterval=1\nperiod=30\nutc=+08:00\n"
                + "start_time=2025-03-14 09:00:00\ntrip=HIS-TRIP\ndisk=DATALOGGER\nfile=HIS_R\nh3=25\nh2=80\nh1=8\nl1=2\nl2=0\nl3=-5\n",
                "HIS_R", "Date,Time,Temperature(C),Humidity(%RH)\n25/03/14,09:00:00,4.0,40.0\n25/03/14,09:01:00,5.0,50.0\n");
        // The recording is read from the plugged-in logger and exported through the dialog's csv
        // button. The saved-file alert is M141 followed by the path.
        plugIn();
        readLogger();
        later(((Button) find(stage, "#exportBtn"))::fire);
        later(((Button) find(dialogWith("#csv"), "#csv"))::fire);
        Path export = newFile("HIS_R_export.csv");
        chooseFile(Constant.M140.text(), export);
        assertEquals(Constant.M141.text() + export, answerAlert());
        // The logger is unplugged and the read recording removed from the database and CSV folder,
        // so the import below is the only source of HIS_R.
        unplug();
        DataDao.remove(DataDao.getByName("HIS_R"));
        CsvUtil.remove("HIS_R");
        refresh();

        later(((Button) find(stage, "#importBtn"))::fire);
        chooseFile(Constant.M76.text(), export);
        assertEquals(Constant.M195.text(), answerAlert());
        // The name comes back as HIS_R, not as the export file's name, so the import takes it from
        // the file's content.
        assertEquals(List.of("HIS_R"), names());
        assertEquals("HIS-TRIP", text(find(stage, "#historyTable"), "#tripCol", 0));
        assertEquals(2, Files.readAllLines(Paths.get(CsvUtil.CSV_PATH, "HIS_R.csv")).size());
        // high temperature, high humidity, low temperature, and the low humidity an absent alarm has
        List<String> device = List.of(query("select device from data where name='HIS_R'").split("&"));
        assertEquals(List.of("25.0", "80.0", "2.0", "0.0"), List.of(device.get(16), device.get(17), device.get(19), device.get(20)));
    }

    /** Shows the history list again as the History menu button does. */
    private static void refresh() throws Exception {
        onFx(((Button) find(stage, "#historyBtn"))::fire);
    }

    /**
     * Names in the order the table shows them, read on the FX thread.
     */
    private static List<String> names() throws Exception {
        TableView<Data> table = find(stage, "#historyTable");
        return fx(() -> table.getItems().stream().map(Data::getName).collect(Collectors.toList()));
    }

    private static String text(TableView<Data> table, String column, int row) throws Exception {
        // The column is found by its id with a leading '#', and getCellData gives the value for
        // that row. String.valueOf turns a null cell into "null", and orElseThrow fails when no
        // column has that id.
        return fx(() -> String.valueOf(table.getColumns().stream().filter(c -> column.equals("#" + c.getId()))
                .findFirst().orElseThrow().getCellData(row)));
    }

    /** Looks a node up in the window; call it on the FX thread. */
    private static Node node(String selector) {
        // lookup returns the first node matching the selector, or null when none matches.
        return stage.getScene().getRoot().lookup(selector);
    }

    private static void keyword(String text) throws Exception {
        // The search field has no id here, so it is found among the text fields under #hisBox by
        // its prompt text.
        TextField field = fx(() -> (TextField) node("#hisBox").lookupAll(".text-field").stream()
                .filter(n -> n instanceof TextField && "Press Enter to search".equals(((TextField) n).getPromptText()))
                .findFirst().orElseThrow());
        onFx(() -> {
            field.setText(text);
            // An ActionEvent on the field stands in for pressing Enter, which applies the keyword
            // set just before.
            field.fireEvent(new ActionEvent());
        });
    }
}
