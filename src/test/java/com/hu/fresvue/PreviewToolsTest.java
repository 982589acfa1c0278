/*
 * Runs the recording preview's tools on one program started by open and kept in a static field:
 * filter, export, axis switching with wheel zoom, signing, chart image and the picker's calendar.
 * The tests run in @Order sequence. Most loop over PRE_TH, which carries humidity, and PRE_T,
 * which does not. open imports each name once from the ten TEMPS readings, taken a minute apart,
 * and opens it from the history list. rows, plotted, ranges and shown read the preview state
 * through fx; export and pdf produce files and read them back.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.db.SignRecordDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.model.DataQo;
import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.pdf.PdfUtil;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.input.PickResult;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The preview tools on recordings opened from the history list of one running program, each on a
 * recording with humidity (PRE_TH) and one without (PRE_T). Signing turns CFR mode on, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreviewToolsTest extends FxTest {

    /**
     * The temperature unit suffix appended to values and headers, as in "7.1" + C.
     */
    private static final String C = DeviceTempUnitEnum.parseCode(0);
    private static final String[] NAMES = {"PRE_TH", "PRE_T"};
    /**
     * Ten readings a minute apart. Over the whole recording the minimum is 4.2 and the maximum
     * 8.6. The filtered minutes 3 to 6 pick 5.3, 5.8, 6.4 and 7.1, so their minimum is 5.3 and
     * their maximum 7.1.
     */
    private static final double[] TEMPS = {4.2, 4.5, 4.9, 5.3, 5.8, 6.4, 7.1, 7.7, 8.3, 8.6};

    private static Stage app;
    /**
     * add returns true only the first time a name is seen, so each recording is imported once per
     * run.
     */
    private static final Set<String> imported = new HashSet<>();

    @Test
    @Order(1)
    void filterShowsOnlyTheChosenRangeAndRemovingItRestoresTheRecording() throws Exception {
        for (String name : NAMES) {
            boolean hum = hasHum(name);
            open(name);
            filter("2025-03-14 09:03:00", "2025-03-14 09:06:00");

            assertEquals(List.of("2025-03-14 09:03:00", "2025-03-14 09:04:00", "2025-03-14 09:05:00", "2025-03-14 09:06:00"),
                    fx(() -> rows().stream().map(DataRecordVo::getTime).collect(Collectors.toList())));
            // Humidity in the filtered range is 53 to 56, since it rises from 50.0 by one per
            // reading.
            assertEquals(List.of(4, hum ? 4 : 0), plotted());
            // the index axis spans records 4 to 7, not from 0
            XYPlot plot = plot();
            // The index axis counts from 1, so the reading at minute 3 is index 4, and with the
            // axis margin the lower bound falls between 3 and 4.
            double lower = fx(() -> plot.getDomainAxis().getLowerBound());
            assertTrue(lower > 3 && lower < 4, String.valueOf(lower));
            assertTrue(fx(find(app, "#filterBox")::isVisible));
            String range = String.format(Constant.M147.text(), TimeTool.formatSet("2025-03-14 09:03:00") + "-" + TimeTool.formatSet("2025-03-14 09:06:00"));
            // shown whole, and the tool buttons keep their captions
            assertEquals(List.of(range, "Index", "Time"), List.of(shown("#filterLabel"), shown("#sortBtn"), shown("#timeBtn")));
            // A recording without humidity shows "-" for both humidity bounds.
            assertEquals(List.of(TimeTool.formatSet("2025-03-14 09:03:00"), TimeTool.formatSet("2025-03-14 09:06:00"), "7.1" + C, "5.3" + C,
                            hum ? "56.0%RH" : "-", hum ? "53.0%RH" : "-"),
                    values("device_start", "device_end", "device_max_temp", "device_min_temp", "device_max_hum", "device_min_hum"));

            press(app, "Remove filter");
            assertEquals(10, (int) fx(() -> rows().size()));
            assertEquals(List.of(10, hum ? 10 : 0), plotted());
            assertFalse(fx(find(app, "#filterBox")::isVisible));
            assertEquals(List.of(TimeTool.formatSet("2025-03-14 09:00:00"), TimeTool.formatSet("2025-03-14 09:09:00"), "8.6" + C, "4.2" + C),
                    values("device_start", "device_end", "device_max_temp", "device_min_temp"));
        }
    }

    @Test
    @Order(2)
    void exportHoldsTheShownRangeInTheCsvLayoutAndThePdfReport() throws Exception {
        for (String name : NAMES) {
            boolean hum = hasHum(name);
            open(name);
            filter("2025-03-14 09:03:00", "2025-03-14 09:06:00");
            String day = TimeTool.localDateToStr(LocalDate.of(2025, 3, 14));
            List<String> csv = Files.readAllLines(export("csv", Constant.M140.text(), name + ".csv"));
            // The CSV begins with a byte order mark ahead of the first field.
            assertEquals("\uFEFFFile Name: ," + name, csv.get(0));
            assertTrue(csv.contains("Model ID: ,SIM-TH20,Device ID: ,SIM0000001,Status: ,Stopped"), csv.toString());
            // The header with the unit in it marks where the data starts. Four rows follow it and
            // end the file, which is why the size is header + 5.
            int header = csv.indexOf(hum ? "Date,Time,Temperature:" + C + ",Humidity:%RH" : "Date,Time,Temperature:" + C);
            assertEquals(hum ? List.of(day + ",09:03:00,5.3,53.0", day + ",09:06:00,7.1,56.0") : List.of(day + ",09:03:00,5.3", day + ",09:06:00,7.1"),
                    List.of(csv.get(header + 1), csv.get(csv.size() - 1)));
            assertEquals(header + 5, csv.size());
            List<String> txt = Files.readAllLines(export("txt", Constant.M142.text(), name + ".txt"));
            assertEquals("File Name: " + name, txt.get(0));
            // The text export ends with the same header and four rows as the CSV.
            assertEquals(csv.subList(header, csv.size()), txt.subList(txt.size() - 5, txt.size()));

            // The PDF has two pages: the file's details on the first and the reading table on the
            // second.
            List<String> pages = pdf(export("pdf", Constant.M149.text(), name + ".pdf"));
            assertEquals(2, pages.size());
            assertTrue(pages.get(0).contains("File Name: " + name), pages.get(0));
            assertTrue(pages.get(0).contains("Model ID: SIM-TH20"), pages.get(0));
            assertTrue(pages.get(0).contains("Device ID: SIM0000001"), pages.get(0));
            String table = pages.get(1);
            assertTrue(table.contains(TimeTool.formatSet("2025-03-14 09:03:00") + ">" + TimeTool.formatSet("2025-03-14 09:06:00")), table);
            // The row at minute 5 shows 6.4, then 55.0 when the recording has humidity.
            assertTrue(table.contains(TimeTool.formatSet("2025-03-14 09:05:00") + (hum ? " 6.4  55.0" : "   6.4")), table);
            assertFalse(table.contains(TimeTool.formatSet("2025-03-14 09:07:00")), table);
            assertEquals(hum, table.contains("%RH"), table);
            press(app, "Remove filter");
        }
    }

    @Test
    @Order(3)
    void axisSwitchesBetweenIndexAndTimeAndTheWheelZoomsTheTimeAxis() throws Exception {
        for (String name : NAMES) {
            open(name);
            Button sortBtn = find(app, "#sortBtn"), timeBtn = find(app, "#timeBtn");
            // In time mode the domain becomes a DateAxis, and its x values are epoch milliseconds
            // of the readings.
            onFx(timeBtn::fire);
            XYPlot plot = plot();
            assertInstanceOf(DateAxis.class, fx(plot::getDomainAxis));
            long first = epoch("2025-03-14 09:00:00"), last = epoch("2025-03-14 09:09:00");
            assertEquals(List.of((double) first, (double) last), fx(() -> List.of(plot.getDataset(0).getXValue(0, 0), plot.getDataset(0).getXValue(0, 9))));
            assertTrue(fx(() -> timeBtn.getStyleClass().contains("selected") && !sortBtn.getStyleClass().contains("selected")));

            // the wheel zooms the time axis about its centre and leaves the value axes alone
            List<Range> before = ranges(plot);
            // A wheel step of 40 narrows the time axis to 0.9 of its length about the same centre,
            // within 1 ms. Both value axes keep their ranges.
            scroll(40);
            List<Range> after = ranges(plot);
            assertEquals(0.9 * before.get(0).getLength(), after.get(0).getLength(), 1);
            assertEquals(before.get(0).getCentralValue(), after.get(0).getCentralValue(), 1);
            assertEquals(before.subList(1, before.size()), after.subList(1, after.size()));
            // zooming out stops at the recording's first and last reading
            scroll(-40);
            scroll(-40);
            assertEquals(new Range(first, last), fx(() -> plot.getDomainAxis().getRange()));

            onFx(sortBtn::fire);
            assertInstanceOf(NumberAxis.class, fx(plot::getDomainAxis));
            // In index mode the readings sit at 1.0 to 10.0.
            assertEquals(List.of(1.0, 10.0), fx(() -> List.of(plot.getDataset(0).getXValue(0, 0), plot.getDataset(0).getXValue(0, 9))));
            assertTrue(fx(() -> sortBtn.getStyleClass().contains("selected") && !timeBtn.getStyleClass().contains("selected")));
        }
    }

    @Test
    @Order(4)
    void signingNeedsCfrModeThenStoresListsAndPrintsTheSignerSignature() throws Exception {
        open(NAMES[0]);
        // With CFR mode off, the sign button only raises alert M183.
        later(((Button) find(app, "#signBtn"))::fire);
        assertEquals(Constant.M183.text(), answerAlert());

        enableCfr("pre_admin", "Pat Reviewer", "pre-pass1");

        String[] meanings = {Constant.M198.text(), Constant.M199.text()};
        for (int i = 0; i < NAMES.length; i++) {
            String name = NAMES[i];
            open(name);
            later(((Button) find(app, "#signBtn"))::fire);
            Stage login = dialogWith("#passwordField");
            type(login, "#usernameField", "pre_admin");
            type(login, "#passwordField", "pre-pass1");
            press(login, Constant.M32.text());
            Stage sign = dialogWith("#signComboBox");
            ComboBox<String> names = find(sign, "#signComboBox");
            // The sign dialog offers the two meanings M198 and M199. The first recording is signed
            // with one and the second with the other.
            assertEquals(Set.of(meanings), fx(() -> Set.copyOf(names.getItems())));
            String meaning = meanings[i];
            onFx(() -> names.setValue(meaning));
            press(sign, Constant.M127.text());
            waitUntil(() -> !sign.isShowing(), 10000);

            List<SignRecord> stored = SignRecordDao.list(DataDao.getByName(name));
            assertEquals(1, stored.size());
            SignRecord record = stored.get(0);
            assertEquals(List.of("pre_admin", "Pat Reviewer", meaning), List.of(record.getUserName(), record.getRealName(), record.getSign()));
            // The record's time begins with today's date, taken from TimeTool.getDate.
            assertTrue(record.getTime().startsWith(TimeTool.getDate()), record.getTime());
            TableView<SignRecord> signTable = find(app, "#signTable");
            // The sign table lists exactly the one new record, numbered 1.
            assertEquals(List.of(List.of("1", "pre_admin", "Pat Reviewer", meaning, record.getTime())), fx(() -> signTable.getItems().stream()
                    .map(r -> List.of(String.valueOf(r.getSort()), r.getUserName(), r.getRealName(), r.getSign(), r.getTime()))
                    .collect(Collectors.toList())));

            Path signed = export("pdf", Constant.M149.text(), name + "_signed.pdf");
            List<String> pages = pdf(signed);
            String last = pages.get(pages.size() - 1);
            assertTrue(last.contains("Signature") && last.contains("pre_admin") && last.contains("Pat Reviewer")
                    && last.contains(meaning) && last.contains(record.getTime()), last);
            // The signed PDF must not start a text object while a path is still open.
            assertFalse(textInsidePath(signed));
        }
    }

    @Test
    @Order(5)
    void saveImageWritesTheChartWithItsCurves() throws Exception {
        for (String name : NAMES) {
            open(name);
            later(((Button) find(app, "#imageBtn"))::fire);
            Path file = newFile(name + "_chart.png");
            chooseFile(Constant.M77.text(), file);
            assertEquals(Constant.M2.text(), answerAlert());
            BufferedImage image = ImageIO.read(file.toFile());
            ChartViewer viewer = find(app, "#chart");
            // The image width matches the viewer's width to within one pixel.
            assertEquals(Math.round(fx(viewer::getWidth)), image.getWidth(), 1);
            boolean red = false, blue = false;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
                    // A pixel counts as red when red is above 150 and green and blue are below 80.
                    // It counts as blue when blue is above 150 and at least 60 above red; for
                    // example, (30, 60, 200) counts as blue.
                    red |= c.getRed() > 150 && c.getGreen() < 80 && c.getBlue() < 80;
                    blue |= c.getBlue() > 150 && c.getBlue() > c.getRed() + 60;
                }
            }
            assertTrue(red, "temperature curve");
            // A blue pixel is expected only for the recording with humidity.
            assertEquals(hasHum(name), blue, "humidity curve");
        }
    }

    @Test
    @Order(6)
    void pickerWeekdayHeadersFollowTheLocalesFirstDay() throws Exception {
        open(NAMES[0]);
        // The default locale is switched only while the filter dialog is being built and is
        // restored in finally, so later code keeps the old locale whatever happens.
        Locale locale = Locale.getDefault();
        Stage dialog;
        // weeks start on Monday in France
        Locale.setDefault(Locale.FRANCE);
        try {
            later(((Button) find(app, "#filterBtn"))::fire);
            dialog = dialogWith("#startPicker");
        } finally {
            Locale.setDefault(locale);
        }
        DateTimePicker start = find(dialog, "#startPicker");
        // The calendar button opens a popup window; its .day-header labels are the weekday
        // headers.
        onFx(((Button) start.lookup(".calendar-button"))::fire);
        List<String> headers = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing()).findFirst().orElseThrow()
                .getScene().getRoot().lookupAll(".day-header").stream().map(n -> ((Labeled) n).getText()).collect(Collectors.toList()));
        assertEquals(List.of(Constant.M128.text(), Constant.M129.text(), Constant.M130.text(), Constant.M131.text(),
                Constant.M132.text(), Constant.M133.text(), Constant.M134.text()), headers);
        press(dialog, "Cancel");
        waitUntil(() -> !dialog.isShowing(), 10000);
    }

    // ---- helpers

    private static boolean hasHum(String name) {
        return "PRE_TH".equals(name);
    }

    /** Imports the recording once through the import path, then opens it from the history list. */
    private static void open(String name) throws Exception {
        if (app == null) {
            // The first call starts the program and sets the window to its design size.
            app = startApp();
            // the main window's design size, whatever the test screen
            onFx(() -> {
                app.setWidth(1400);
                app.setHeight(850);
            });
        }
        if (imported.add(name)) importReport(name, LocalDateTime.of(2025, 3, 14, 9, 0), hasHum(name), TEMPS);
        onFx(((Button) find(app, "#historyBtn"))::fire);
        TableView<Data> history = find(app, "#historyTable");
        onFx(() -> {
            // The selection is cleared first, so only the named recording is selected; if it is
            // not listed, nothing is selected.
            history.getSelectionModel().clearSelection();
            history.getItems().stream().filter(d -> name.equals(d.getName())).findFirst().ifPresent(history.getSelectionModel()::select);
        });
        onFx(((Button) find(app, "#detailBtn"))::fire);
        // Every opened recording starts unfiltered with all ten rows.
        assertEquals(10, (int) fx(() -> rows().size()));
    }

    /** Sets a filter through the filter dialog, which opens showing the whole recording. */
    private static void filter(String from, String to) throws Exception {
        later(((Button) find(app, "#filterBtn"))::fire);
        Stage dialog = dialogWith("#startPicker");
        DateTimePicker start = find(dialog, "#startPicker"), end = find(dialog, "#endPicker");
        // The dialog opens on the recording's first and last reading, minute 0 and minute 9.
        assertEquals(List.of(TimeTool.strToLocalTime("2025-03-14 09:00:00"), TimeTool.strToLocalTime("2025-03-14 09:09:00")),
                fx(() -> List.of(start.getDateTimeValue(), end.getDateTimeValue())));
        onFx(() -> {
            start.setDateTimeValue(TimeTool.strToLocalTime(from));
            end.setDateTimeValue(TimeTool.strToLocalTime(to));
        });
        press(dialog, Constant.M127.text());
        waitUntil(() -> !dialog.isShowing(), 10000);
    }

    private static List<DataRecordVo> rows() {
        @SuppressWarnings("unchecked")
        TableView<DataRecordVo> table = (TableView<DataRecordVo>) app.getScene().lookup("#recordTable");
        return table.getItems();
    }

    /** Points plotted for temperature and for humidity. */
    private static List<Integer> plotted() throws Exception {
        XYPlot plot = plot();
        // Dataset 0 is temperature and dataset 1 humidity. A dataset with no series counts 0
        // points, which is how PRE_T shows no humidity.
        return fx(() -> Arrays.asList(0, 1).stream()
                .map(i -> plot.getDataset(i).getSeriesCount() == 0 ? 0 : plot.getDataset(i).getItemCount(0))
                .collect(Collectors.toList()));
    }

    private static List<Range> ranges(XYPlot plot) throws Exception {
        return fx(() -> List.of(plot.getDomainAxis().getRange(), plot.getRangeAxis(0).getRange(), plot.getRangeAxis(1).getRange()));
    }

    private static void scroll(double deltaY) throws Exception {
        ChartViewer chart = find(app, "#chart");
        // The scroll is fired at canvas point (300, 200) with the same delta for both delta
        // fields, and a pick result on the canvas.
        onFx(() -> Event.fireEvent(chart.getCanvas(), new ScrollEvent(ScrollEvent.SCROLL, 300, 200, 300, 200, false, false, false, false,
                false, false, 0, deltaY, 0, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, new PickResult(chart.getCanvas(), 300, 200))));
    }

    private static long epoch(String time) {
        // Milliseconds in the system zone, the same scale as the DateAxis x values.
        return TimeTool.strToLocalTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The text a label or button shows, shortened with an ellipsis if it does not fit. */
    private static String shown(String id) throws Exception {
        Labeled labeled = find(app, id);
        return fx(() -> {
            // A layout pass first, so the text reflects the current size, ellipsis included.
            app.getScene().getRoot().layout();
            return ((Text) labeled.lookup(".text")).getText();
        });
    }

    /** Exports the shown recording with the export dialog's button of this id, saving it as this file. */
    private static Path export(String tag, String title, String fileName) throws Exception {
        later(((Button) find(app, "#exportBtn"))::fire);
        Stage dialog = dialogWith("#" + tag);
        later(((Button) find(dialog, "#" + tag))::fire);
        Path file = newFile(fileName);
        chooseFile(title, file);
        // The saved-file alert has to end with the chosen path.
        assertTrue(answerAlert().endsWith(file.toString()));
        return file;
    }

    /** Whether a page of the PDF file begins a text object inside a path, before the path is painted. */
    private static boolean textInsidePath(Path file) throws Exception {
        try (PDDocument doc = PDDocument.load(file.toFile())) {
            for (PDPage page : doc.getPages()) {
                PDFStreamParser parser = new PDFStreamParser(page);
                parser.parse();
                boolean inPath = false;
                // Tokens that are not operators map to "". Path-building operators (m, l, c, v, y,
                // re) open a path, and painting or ending operators close it. A BT met while a
                // path is open returns true at once.
                for (Object token : parser.getTokens()) {
                    String op = token instanceof Operator ? ((Operator) token).getName() : "";
                    if (op.equals("BT") && inPath) return true;
                    if (List.of("m", "l", "c", "v", "y", "re").contains(op)) inPath = true;
                    if (List.of("S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n").contains(op)) inPath = false;
                }
            }
        }
        return false;
    }

    /** The text of each page of a PDF file. */
    private static List<String> pdf(Path file) throws Exception {
        List<String> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(file.toFile())) {
            PDFTextStripper stripper = new PDFTextStripper();
            // Page numbers start at 1; setting the start and end to the same page extracts that
            // page alone.
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                pages.add(stripper.getText(doc));
            }
        }
        return pages;
    }
}
