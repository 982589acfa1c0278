package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.db.SqLiteDb;
import com.hu.fresvue.entity.Role;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.event.SetEvent;
import com.hu.fresvue.util.ConfigUtil;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.GlobalData;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;
import com.hu.fresvue.util.UsbUtil;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests: each test class runs in its own JVM (see the pom) inside target/test-work,
 * starting from an empty database and an empty record folder, with the JavaFX toolkit started.
 * Helpers run code on the FX thread and act on the dialogs and alerts the program opens, as a user would.
 * An exception left uncaught on the FX thread fails the test it happens in.
 */
public abstract class FxTest {

    /** The folder the stand-in logger plays as its disk (LOGGER_DISK, set in the pom). */
    private static final Path DISK = Paths.get(System.getenv("LOGGER_DISK"));

    /**
     * Filled by the FX thread's uncaught-exception handler set in startApp(); never cleared, so
     * one failure also fails every later test of the class.
     */
    private static final List<Throwable> thrown = new ArrayList<>();

    /** The program's window, the last one startApp() opened. */
    private static Stage window;

    @BeforeAll
    static void freshWorkingDirectory() throws Exception {
        // Database and recordings (data/record) go, so counts and ids start from nothing.
        Files.deleteIfExists(Paths.get("data.db"));
        deleteTree(Paths.get("data"));
        deleteTree(DISK);
        Files.createDirectories(DISK);
        // no logger is plugged in until a test writes its disk and calls plugIn()
        Files.writeString(DISK.resolve("unplugged"), "");
        // Files the program reads from its working folder; REPLACE_EXISTING lets a rerun copy over
        // the last run's files.
        for (String name : new String[]{"config.xml", "logo.png", "sub_logo.png", "about.jpg", "help.pdf"}) {
            Files.copy(Paths.get(System.getProperty("project.root"), name), Paths.get(name), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            // Throws IllegalStateException when the toolkit already runs in this JVM.
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // one toolkit per JVM
        }
        // Without this, closing the last window (as restart() does) would end the toolkit and
        // later runLater calls would never run.
        Platform.setImplicitExit(false);
    }

    @AfterEach
    void nothingThrownOnTheFxThread() {
        assertEquals(List.of(), thrown);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order deletes files before the folders that hold them.
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Runs on the FX thread and waits for the result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        // Must not be called on the FX thread: the task would queue behind the caller and get()
        // would wait the full 30 seconds.
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(call.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // The test sees the task's own exception; an Error such as AssertionError stays
            // wrapped in ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Runs on the FX thread and waits until it is done. */
    protected static void onFx(Runnable run) throws Exception {
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Starts an action that opens a modal dialog (showAndWait) without waiting for it to end. */
    protected static void later(Runnable run) {
        // Does not wait; an exception from run reaches the uncaught handler and so fails the test
        // afterwards.
        Platform.runLater(run);
    }

    /**
     * The condition runs on the FX thread every 100 ms and is tried at least once before the time
     * limit counts.
     */
    protected static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(100);
        }
    }

    /** Waits for the dialog window that holds a node with this fx:id and returns that window. */
    protected static Stage dialogWith(String selector) throws Exception {
        Stage[] found = new Stage[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                // A dialog has an owner; the main window has none, so it is never returned even
                // when it holds the node.
                if (w instanceof Stage && w.isShowing() && ((Stage) w).getOwner() != null
                        && w.getScene().getRoot().lookup(selector) != null) {
                    found[0] = (Stage) w;
                    return true;
                }
            }
            return false;
        }, 15000);
        return found[0];
    }

    protected static <T extends Node> T find(Stage stage, String selector) throws Exception {
        // The cast is unchecked; a node of another type fails only where the caller assigns it.
        @SuppressWarnings("unchecked")
        T node = fx(() -> (T) stage.getScene().getRoot().lookup(selector));
        if (node == null) throw new AssertionError("no " + selector);
        return node;
    }

    protected static void type(Stage stage, String selector, String text) throws Exception {
        TextInputControl field = find(stage, selector);
        onFx(() -> field.setText(text));
    }

    /** Fires the first button of the window whose text is this one. */
    protected static void press(Stage stage, String text) throws Exception {
        press(stage.getScene().getRoot(), text);
    }

    /** Fires the first button below this node whose text is this one. */
    protected static void press(Node parent, String text) throws Exception {
        // Buttons are found by style class and exact text.
        Button button = fx(() -> parent.lookupAll(".button").stream()
                .filter(n -> n instanceof Button && text.equals(((Button) n).getText()))
                .map(n -> (Button) n).findFirst().orElse(null));
        if (button == null) throw new AssertionError("no button " + text);
        // later(), since the button may open a modal dialog that would hold the FX thread.
        later(button::fire);
    }

    /** Waits for an alert or another dialog of the program's DialogPane kind and returns its pane. */
    protected static DialogPane dialogPane() throws Exception {
        DialogPane[] pane = new DialogPane[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                // The first showing window whose root is a DialogPane is taken, whatever it
                // belongs to.
                if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                    pane[0] = (DialogPane) w.getScene().getRoot();
                    return true;
                }
            }
            return false;
        }, 15000);
        return pane[0];
    }

    /** Waits for an alert, answers it with OK (or Cancel) and returns its message. */
    protected static String answerAlert(boolean ok) throws Exception {
        DialogPane pane = dialogPane();
        // Read before answering, while the pane still shows.
        String text = fx(pane::getContentText);
        later(() -> {
            // An alert without a Cancel button is answered with OK.
            Node button = pane.lookupButton(ok ? ButtonType.OK : ButtonType.CANCEL);
            ((Button) (button != null ? button : pane.lookupButton(ButtonType.OK))).fire();
        });
        waitUntil(() -> pane.getScene() == null || !pane.getScene().getWindow().isShowing(), 10000);
        return text;
    }

    protected static String answerAlert() throws Exception {
        return answerAlert(true);
    }

    protected static String text(Labeled labeled) throws Exception {
        return fx(labeled::getText);
    }

    /**
     * Answers the desktop's save or open dialog with this title, as a user would: types the file's
     * path and presses Return (xdotool, since the dialog is not a JavaFX window).
     */
    protected static void chooseFile(String title, Path file) throws Exception {
        String id = "";
        for (long end = System.currentTimeMillis() + 15000; id.isEmpty(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no dialog " + title);
            // The title is used as an anchored regular expression, so characters special to
            // regular expressions in it need escaping.
            id = xdotool("search", "--onlyvisible", "--name", "^" + title + "$");
        }
        // Several windows can match; the first id is used.
        xdotool("windowfocus", "--sync", id.split("\\s+")[0]);
        // the location field of an open dialog, the name field of a save dialog
        xdotool("key", "ctrl+l", "alt+n", "ctrl+a");
        // ctrl+a selected what the field held, so the typed path replaces it.
        xdotool("type", "--delay", "5", file.toAbsolutePath().toString());
        // the first Return may only close the name's completion list
        for (int i = 0; i < 5; i++) {
            // Returns once the dialog is gone; after five tries it returns even if the dialog
            // still shows.
            Thread.sleep(700);
            if (xdotool("search", "--onlyvisible", "--name", "^" + title + "$").isEmpty()) return;
            xdotool("key", "Return");
        }
    }

    /**
     * A path for a file named so in a new folder of its own, where the dialog's name completion finds
     * nothing to add while the path is typed.
     */
    protected static Path newFile(String name) throws IOException {
        // Each call makes a new "files..." folder under the working folder.
        return Files.createTempDirectory(Paths.get("").toAbsolutePath(), "files").resolve(name);
    }

    private static String xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        // X errors of windows that vanish during a search go to stderr, not among the window ids
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Output is read in full before waitFor, so a filled pipe cannot hold the process.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /** Writes the stand-in logger's disk: its settings file and its recording. */
    protected static void writeDisk(String settings, String fileName, String csv) throws IOException {
        Files.createDirectories(DISK);
        // Replaced on each call; recordings of earlier calls stay on the disk, and file= picks
        // which one is read.
        Files.writeString(DISK.resolve("settings.txt"), settings);
        // A null name writes only the settings.
        if (fileName != null) Files.writeString(DISK.resolve(fileName + ".csv"), csv);
    }

    /**
     * Reads the plugged-in logger as the program offers it: waits for the read dialog to end, presses
     * its OK and answers the model check that follows; returns the dialog's message.
     */
    protected static String readLogger() throws Exception {
        Stage dialog = dialogWith("#sureBtn");
        Node sure = find(dialog, "#sureBtn");
        // The OK button shows only once reading has finished, which can take up to 30 seconds.
        waitUntil(sure::isVisible, 30000);
        String message = text(find(dialog, "#messageLabel"));
        press(dialog, "OK");
        // Every successful read ends with the model check alert, whose text must be M192.
        assertEquals(Constant.M192.text(), answerAlert());
        waitUntil(() -> !dialog.isShowing(), 10000);
        return message;
    }

    protected static void plugIn() throws IOException {
        // The logger counts as plugged in while the "unplugged" marker is absent.
        Files.deleteIfExists(DISK.resolve("unplugged"));
    }

    protected static void unplug() throws IOException {
        Files.writeString(DISK.resolve("unplugged"), "");
    }

    /**
     * Starts the program as its main class does, in a new window, and returns that window once it shows.
     * In CFR mode the login dialog opens from start, so the start runs without waiting for it.
     */
    protected static Stage startApp() throws Exception {
        // Set on the FX thread itself so exceptions from its tasks land in thrown.
        onFx(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e)));
        // A Stage must be made on the FX thread.
        Stage stage = fx(Stage::new);
        later(() -> {
            try {
                new MainApplication().start(stage);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        waitUntil(stage::isShowing, 20000);
        window = stage;
        return stage;
    }

    /**
     * Closes the window and starts the program again as a new process would: no user, rights, settings,
     * settings and form listeners or USB listener left.
     */
    protected static Stage restart() throws Exception {
        // Static state outlives the window, so each piece a new process would lack is reset before
        // the start.
        onFx(window::close);
        GlobalData.setUser(null);
        GlobalData.setAuths(null);
        SetEvent.getInstance().clear();
        FormEvent.getInstance().clear();
        UsbUtil.closeUsb();
        // Emptying the cached configs makes the new start read config.xml again.
        Field cache = ConfigUtil.class.getDeclaredField("configs");
        cache.setAccessible(true);
        cache.set(null, null);
        return startApp();
    }

    /** Runs a query on the program's database; each row comes back as its columns joined by commas. */
    protected static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        // Each call opens its own connection; a NULL column comes back as the text "null".
        try (Connection conn = SqLiteDb.connect(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getString(i));
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }

    /** The first row of a query, or null. */
    protected static String query(String sql) throws Exception {
        List<String> rows = rows(sql);
        // Null when the query yields no row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The values of these labels of the window, without their captions. */
    protected static List<String> values(String... ids) throws Exception {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            String text = text(find(window, "#" + id));
            // Everything after the first colon is kept; a label without a colon is returned whole,
            // trimmed.
            list.add(text.substring(text.indexOf(':') + 1).trim());
        }
        return list;
    }

    protected static XYPlot plot() throws Exception {
        ChartViewer chart = find(window, "#chart");
        return fx(() -> chart.getChart().getXYPlot());
    }

    /** The CFR pane's tab of this fx:id; call it on the FX thread. */
    protected static Tab tab(String id) {
        // orElseThrow fails when no tab has this id.
        TabPane tabs = (TabPane) window.getScene().lookup("#cfrTab");
        return tabs.getTabs().stream().filter(t -> id.equals(t.getId())).findFirst().orElseThrow();
    }

    /** Shows the CFR pane by its menu button and selects this tab. */
    protected static void openCfrTab(String id) throws Exception {
        onFx(((Button) find(window, "#cfrBtn"))::fire);
        onFx(() -> tab(id).getTabPane().getSelectionModel().select(tab(id)));
    }

    /** Turns CFR mode on as a user does: the start tab's check box, then the first administrator's dialog. */
    protected static void enableCfr(String name, String realName, String pass) throws Exception {
        openCfrTab("startTab");
        // later(), since the check box opens a modal dialog.
        later(((CheckBox) find(window, "#checkBox"))::fire);
        Stage dialog = dialogWith("#confirmPasswordField");
        fillUser(dialog, name, realName, pass);
        press(dialog, Constant.M127.text());
        // Done only when the dialog is closed and the user tab has been enabled.
        waitUntil(() -> !dialog.isShowing() && !tab("userTab").isDisable(), 10000);
    }

    /** Adds a user of this role by the user tab's Add button. */
    protected static void addUser(String name, String realName, String pass, String role) throws Exception {
        press(window, Constant.M22.text());
        Stage dialog = dialogWith("#confirmPasswordField");
        fillUser(dialog, name, realName, pass);
        ComboBox<Role> roles = find(dialog, "#typeComboBox");
        // Fails with NoSuchElementException when no role has this name.
        onFx(() -> roles.setValue(roles.getItems().stream().filter(r -> role.equals(r.getName())).findFirst().orElseThrow()));
        press(dialog, Constant.M127.text());
        waitUntil(() -> !dialog.isShowing(), 10000);
    }

    /** Logs in by the login dialog. */
    protected static void logIn(Stage login, String name, String pass) throws Exception {
        type(login, "#usernameField", name);
        type(login, "#passwordField", pass);
        press(login, Constant.M32.text());
        waitUntil(() -> !login.isShowing(), 10000);
    }

    protected static void changePass(Stage dialog, String old, String pass, String confirm) throws Exception {
        type(dialog, "#oldPassField", old);
        type(dialog, "#passwordField", pass);
        type(dialog, "#confirmPasswordField", confirm);
        press(dialog, Constant.M127.text());
    }

    private static void fillUser(Stage dialog, String name, String realName, String pass) throws Exception {
        type(dialog, "#usernameField", name);
        type(dialog, "#realNameField", realName);
        type(dialog, "#passwordField", pass);
        type(dialog, "#confirmPasswordField", pass);
        type(dialog, "#positionField", "QA");
    }

    /** Opens a date picker's popup, sets the time and presses its OK, or its Clear when time is null. */
    protected static void pick(DateTimePicker picker, LocalDateTime time) throws Exception {
        onFx(() -> ((Button) picker.lookup(".calendar-button")).fire());
        // The popup's OK button showing means the popup is open.
        waitUntil(() -> popupButton(Constant.M127.text()) != null, 5000);
        // Set after the popup opens, so its OK applies this time.
        if (time != null) onFx(() -> picker.setDateTimeValue(time));
        Button button = fx(() -> popupButton(time != null ? Constant.M127.text() : Constant.M126.text()));
        onFx(button::fire);
    }

    /**
     * Call on the FX thread; looks only into showing popups.
     */
    private static Button popupButton(String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Popup && w.isShowing()) {
                for (Node n : w.getScene().getRoot().lookupAll(".button")) {
                    if (n instanceof Button && text.equals(((Button) n).getText())) return (Button) n;
                }
            }
        }
        return null;
    }

    /**
     * Writes a report in the layout of the preview's CSV export (StringTool.getCsvData, one sample a
     * minute, humidity 50, 51, ... or none) and imports it as the import job does.
     */
    protected static void importReport(String name, LocalDateTime start, boolean hum, double... temps) throws Exception {
        assertTrue(CsvUtil.readImport(report(name, start, hum, temps).toString()), name);
    }

    /** Writes a recording as the preview's CSV export lays it out, the layout the import reads. */
    protected static Path report(String name, LocalDateTime start, boolean hum, double... temps) throws Exception {
        List<String> times = new ArrayList<>();
        List<Double> tempList = new ArrayList<>();
        List<Double> hums = new ArrayList<>();
        for (int i = 0; i < temps.length; i++) {
            // Whole seconds, one minute apart: start 10:00:30.5 gives 10:00:30, 10:01:30, ...
            times.add(TimeTool.formatDb(start.withNano(0).plusMinutes(i)));
            tempList.add(temps[i]);
            // Without humidity each sample carries 0.
            hums.add(hum ? 50.0 + i : 0);
        }
        // temps must hold at least one value, or get() throws.
        String max = String.valueOf(tempList.stream().max(Double::compare).get());
        String min = String.valueOf(tempList.stream().min(Double::compare).get());
        // Fields not set below stay "0"; the head's order matches what the device tests read: 0
        // model, 2 status, 9 start, 11 end, 14 count.
        String[] device = new String[50];
        Arrays.fill(device, "0");
        String[] head = {"SIM-TH20", "SIM0000001", "Stopped", "Button Start", "0", "1", "30", "V1.02.", "SIM-TRIP",
                times.get(0), max, times.get(times.size() - 1), min, min, String.valueOf(temps.length), min,
                "25.0", "80.0", "8.0", "2.0", "20.0", "-5.0"};
        System.arraycopy(head, 0, device, 0, head.length);
        device[29] = "UTC+08:00";
        device[47] = "50.0";
        // The last humidity, 49 + n: three samples give 50, 51, 52 and so 52.0.
        device[48] = String.valueOf(49.0 + temps.length);
        device[49] = "50.0";
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("createTime", TimeTool.getLocalTime());
        // Follows the date and time formats set at the moment of writing.
        map.put("format", GlobalData.getDate() + " " + GlobalData.getTime());
        map.put("utc", device[29]);
        map.put("device", String.join("&", device));
        List<List<String>> rows = fx(() -> StringTool.getCsvData(map, times, tempList, hums, null));
        // Written in the working folder; a second report of the same name overwrites it.
        Path file = Paths.get(name + "_report.csv");
        Files.write(file, rows.stream().map(r -> String.join(",", r)).collect(Collectors.toList()));
        return file;
    }
}
