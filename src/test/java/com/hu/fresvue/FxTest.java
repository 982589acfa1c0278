package com.hu.fresvue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests: each test class runs in its own JVM (see the pom) inside target/test-work,
 * starting from an empty database and an empty record folder, with the JavaFX toolkit started.
 * Helpers run code on the FX thread and act on the dialogs and alerts the program opens, as a user would.
 */
public abstract class FxTest {

    /** The folder the stand-in logger plays as its disk (LOGGER_DISK, set in the pom). */
    protected static final Path DISK = Paths.get(System.getenv("LOGGER_DISK"));

    @BeforeAll
    static void freshWorkingDirectory() throws Exception {
        Files.deleteIfExists(Paths.get("data.db"));
        deleteTree(Paths.get("data"));
        deleteTree(DISK);
        Files.createDirectories(DISK);
        // no logger is plugged in until a test writes its disk and calls plugIn()
        Files.writeString(DISK.resolve("unplugged"), "");
        for (String name : new String[]{"config.xml", "logo.png", "sub_logo.png", "about.jpg", "help.pdf"}) {
            Files.copy(Paths.get(System.getProperty("project.root"), name), Paths.get(name), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // one toolkit per JVM
        }
        Platform.setImplicitExit(false);
    }

    protected static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Runs on the FX thread and waits for the result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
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
        Platform.runLater(run);
    }

    protected static void waitUntil(Supplier<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!fx(condition::get)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(100);
        }
    }

    protected static List<Stage> stages() throws Exception {
        return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing())
                .map(w -> (Stage) w).collect(Collectors.toList()));
    }

    /** Waits for the dialog window that holds a node with this fx:id and returns that window. */
    protected static Stage dialogWith(String selector) throws Exception {
        Stage[] found = new Stage[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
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
        Button button = fx(() -> stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> n instanceof Button && text.equals(((Button) n).getText()))
                .map(n -> (Button) n).findFirst().orElse(null));
        if (button == null) throw new AssertionError("no button " + text);
        later(button::fire);
    }

    /** Waits for an alert, answers it with OK (or Cancel) and returns its message. */
    protected static String answerAlert(boolean ok) throws Exception {
        DialogPane[] pane = new DialogPane[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                    pane[0] = (DialogPane) w.getScene().getRoot();
                    return true;
                }
            }
            return false;
        }, 15000);
        String text = fx(() -> pane[0].getContentText());
        later(() -> {
            Node button = pane[0].lookupButton(ok ? ButtonType.OK : ButtonType.CANCEL);
            ((Button) (button != null ? button : pane[0].lookupButton(ButtonType.OK))).fire();
        });
        waitUntil(() -> pane[0].getScene() == null || !pane[0].getScene().getWindow().isShowing(), 10000);
        return text;
    }

    protected static String answerAlert() throws Exception {
        return answerAlert(true);
    }

    protected static String text(Labeled labeled) throws Exception {
        return fx(labeled::getText);
    }

    /** Writes the stand-in logger's disk: its settings file and its recording. */
    protected static void writeDisk(String settings, String fileName, String csv) throws IOException {
        Files.createDirectories(DISK);
        Files.writeString(DISK.resolve("settings.txt"), settings);
        if (fileName != null) Files.writeString(DISK.resolve(fileName + ".csv"), csv);
    }

    protected static void plugIn() throws IOException {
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
        Stage stage = fx(Stage::new);
        later(() -> {
            try {
                new MainApplication().start(stage);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        waitUntil(stage::isShowing, 20000);
        return stage;
    }
}
