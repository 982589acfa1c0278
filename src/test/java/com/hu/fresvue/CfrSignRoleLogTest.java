/*
 * Drives the running JavaFX app through its CFR screens and checks what the tables show against
 * database rows and the PDFs written by Export and Print. The static stage and the state built
 * once before all tests (CFR on, the administrator and bob) are shared. The @Order numbers make
 * each test build on the previous ones: the names added, edited and deleted in the first three
 * tests reappear as audit-log details in the last. The helpers at the end find dialogs, rows and
 * row buttons, and read PDF text and line spacing with PDFBox.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.hu.fresvue.controls.DateTimePicker;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.Log;
import com.hu.fresvue.entity.Role;
import com.hu.fresvue.entity.Sign;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.enums.LogOperateEnum;
import com.hu.fresvue.model.AuthVo;
import com.hu.fresvue.model.OperateVo;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.TimeTool;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * CFR mode, part 2: signature names (a user's Signatures dialog and the sign tab), roles and
 * permissions, and the audit log. CFR mode is turned on once, as a user does it, by the start tab's
 * check box and the first-administrator dialog; the administrator then adds the user bob (role 2).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CfrSignRoleLogTest extends FxTest {

    private static Stage stage;
    /**
     * The two names a user's table holds before any are added; the tests compare them as sets, so
     * the order the table lists them in is never relied on.
     */
    private static final List<String> DEFAULT_NAMES = List.of(Constant.M198.text(), Constant.M199.text());

    @BeforeAll
    static void cfrModeWithAdminAndBob() throws Exception {
        stage = startApp();
        enableCfr("admin", "Ada Admin", "Pass1234");
        openCfrTab("userTab");
        addUser("bob", "Bob Brown", "Pass1234", Constant.M175.text());
        // Two rows means the administrator and bob, so no test starts before bob is stored.
        waitUntil(() -> ((TableView<?>) tab("userTab").getContent()).getItems().size() == 2, 10000);
    }

    @Test
    @Order(1)
    void signatureNamesFromAUsersSignatureButton() throws Exception {
        Stage signs = openSignaturesOf("bob");
        TableView<Sign> table = find(signs, "#tableView");
        // Compared as sets because only membership is asserted, not row order.
        assertEquals(Set.copyOf(DEFAULT_NAMES), Set.copyOf(names(table)));

        // An empty name is refused with an alert, and the name dialog stays open, so it has to be
        // cancelled before the next add.
        addName(signs, "");
        assertEquals(Constant.M84.text(), answerAlert());
        press(dialogWith("#nameField"), "Cancel");
        // addName returns the dialog and closes waits for it to hide, which is how an accepted
        // name is told apart from a refused one.
        closes(addName(signs, "SIG_one"));
        // Adding a name the user already has gets a different alert and also leaves the dialog
        // open.
        addName(signs, "SIG_one");
        assertEquals(Constant.M85.text(), answerAlert());
        press(dialogWith("#nameField"), "Cancel");
        closes(addName(signs, "SIG_two"));
        closes(addName(signs, "SIG_three"));
        // five names now: the button refuses a sixth
        press(signs, Constant.M36.text());
        assertEquals(Constant.M179.text(), answerAlert());

        // The row button with this text opens the name dialog filled with that row's name; the
        // edited text replaces the name rather than adding one.
        rowButton(signs, table, "SIG_one", Constant.M177.text());
        Stage edit = dialogWith("#nameField");
        assertEquals("SIG_one", fx(((TextField) find(edit, "#nameField"))::getText));
        type(edit, "#nameField", "SIG_uno");
        press(edit, "OK");
        closes(edit);
        // This row button deletes after the confirmation is answered, taking the five names down
        // to four.
        rowButton(signs, table, "SIG_two", Constant.M178.text());
        answerAlert(true);
        waitUntil(() -> names(table).size() == 4, 5000);

        Set<String> expected = Set.of(DEFAULT_NAMES.get(0), DEFAULT_NAMES.get(1), "SIG_uno", "SIG_three");
        assertEquals(expected, Set.copyOf(names(table)));
        // Checks the rows stored in the sign table under bob's id, not just what the dialog lists.
        assertEquals(expected, Set.copyOf(rows("select name from sign where userId=" + UserDao.get("bob").getId())));
        press(signs, "Close");
        closes(signs);
    }

    @Test
    @Order(2)
    void signatureNamesInTheSignTab() throws Exception {
        openCfrTab("signTab");
        TableView<Sign> table = signTable();
        assertEquals(Set.copyOf(DEFAULT_NAMES), Set.copyOf(names(table)));

        // The tab's own add button works on the logged-in administrator's names, which the queries
        // below read under user id 1.
        press(stage, Constant.M36.text());
        Stage add = dialogWith("#nameField");
        type(add, "#nameField", "SIG_mine");
        press(add, "OK");
        closes(add);
        waitUntil(() -> names(table).contains("SIG_mine"), 5000);
        assertTrue(rows("select name from sign where userId=1").contains("SIG_mine"));

        selectRow(table, "SIG_mine");
        // This button edits the row selected in the tab, so selectRow must run first.
        press(stage, Constant.M38.text());
        Stage edit = dialogWith("#nameField");
        type(edit, "#nameField", "SIG_mine2");
        press(edit, "OK");
        closes(edit);
        waitUntil(() -> names(table).contains("SIG_mine2"), 5000);

        selectRow(table, "SIG_mine2");
        // Deleting the renamed row leaves the administrator with only the two default names.
        press(stage, Constant.M40.text());
        answerAlert(true);
        waitUntil(() -> !names(table).contains("SIG_mine2"), 5000);
        assertEquals(Set.copyOf(DEFAULT_NAMES), Set.copyOf(rows("select name from sign where userId=1")));
    }

    /**
     * Faults mended: edits in the Signatures dialog and everything in the sign tab checked names
     * under user 0, and a closed Signatures dialog kept sending its user's list to the sign tab's
     * buttons, so they acted on that user's names.
     */
    @Test
    @Order(3)
    void namesAreCheckedAmongTheOwnersNamesAndTheTabActsOnItsOwnRows() throws Exception {
        // Renaming SIG_uno to SIG_three, a name bob already has, must be refused with the
        // duplicate alert.
        Stage signs = openSignaturesOf("bob");
        rowButton(signs, find(signs, "#tableView"), "SIG_uno", Constant.M177.text());
        Stage edit = dialogWith("#nameField");
        type(edit, "#nameField", "SIG_three");
        press(edit, "OK");
        assertEquals(Constant.M85.text(), answerAlert());
        press(edit, "Cancel");
        press(signs, "Close");
        closes(signs);

        openCfrTab("signTab");
        TableView<Sign> table = signTable();
        press(stage, Constant.M36.text());
        Stage add = dialogWith("#nameField");
        // A default name already belongs to the administrator, so adding it again in the tab is a
        // duplicate.
        type(add, "#nameField", DEFAULT_NAMES.get(0));
        press(add, "OK");
        assertEquals(Constant.M85.text(), answerAlert());
        press(add, "Cancel");

        // the row chosen in the tab is the one edited, with the owner's names as the check, also
        // after a sort
        onFx(() -> {
            table.getColumns().get(0).setSortType(TableColumn.SortType.DESCENDING);
            table.getSortOrder().setAll(table.getColumns().get(0));
        });
        selectRow(table, DEFAULT_NAMES.get(0));
        press(stage, Constant.M38.text());
        edit = dialogWith("#nameField");
        // The dialog being filled with the selected name shows the edit targets the chosen row
        // even after the column sort.
        assertEquals(DEFAULT_NAMES.get(0), fx(((TextField) find(edit, "#nameField"))::getText));
        type(edit, "#nameField", DEFAULT_NAMES.get(1));
        press(edit, "OK");
        assertEquals(Constant.M85.text(), answerAlert());
        press(edit, "Cancel");
        // Bob's stored names are unchanged by everything the administrator tried in the tab.
        assertEquals(Set.of(DEFAULT_NAMES.get(0), DEFAULT_NAMES.get(1), "SIG_uno", "SIG_three"),
                Set.copyOf(rows("select name from sign where userId=" + UserDao.get("bob").getId())));
    }

    @Test
    @Order(4)
    void rolesAndPermissions() throws Exception {
        openCfrTab("perTab");
        ComboBox<Role> roles = find(stage, "#roleBox");
        TableView<AuthVo> un = find(stage, "#unTable");
        TableView<AuthVo> sel = find(stage, "#selTable");
        // Picks the second role; it must start with all five rights unassigned and none assigned.
        onFx(() -> roles.setValue(roles.getItems().get(1)));
        waitUntil(() -> un.getItems().size() == 5 && sel.getItems().isEmpty(), 5000);

        // Moves AUTH3, then AUTH1, to the assigned table one at a time, waiting for each to arrive
        // before the next selection.
        for (String code : new String[]{"AUTH3", "AUTH1"}) {
            onFx(() -> un.getSelectionModel().select(un.getItems().stream().filter(a -> a.getCode().equals(code)).findFirst().get()));
            onFx(((Button) find(stage, "#addBtn"))::fire);
            waitUntil(() -> sel.getItems().stream().anyMatch(a -> a.getCode().equals(code)), 5000);
        }
        onFx(() -> sel.getSelectionModel().select(sel.getItems().stream().filter(a -> a.getCode().equals("AUTH1")).findFirst().get()));
        onFx(((Button) find(stage, "#subBtn"))::fire);
        // Moving AUTH1 back leaves one assigned and four unassigned rights, and the stored auth
        // column holds just AUTH3.
        waitUntil(() -> sel.getItems().size() == 1 && un.getItems().size() == 4, 5000);
        assertEquals("AUTH3", query("select auth from role where id=2"));

        // "Add role..." asks for a name, stores the role without rights and lists it
        later(() -> roles.setValue(roles.getItems().get(roles.getItems().size() - 1)));
        DialogPane ask = dialogPane();
        onFx(() -> ((TextField) ask.lookup(".text-field")).setText("SIG_Auditor"));
        later(() -> ((Button) ask.lookupButton(ButtonType.OK)).fire());
        waitUntil(() -> roles.getItems().stream().anyMatch(r -> r.getName().equals("SIG_Auditor")), 5000);
        // The new role gets id 4, an empty rights string and def 0.
        assertEquals(List.of("", "0"), List.of(query("select auth from role where id=4"), query("select def from role where id=4")));
    }

    @Test
    @Order(5)
    void auditLogFiltersExportAndPrint() throws Exception {
        // bob logs in after a restart (changing his first password), gets his own names in the sign tab;
        // adding one is logged under him
        stage = restart();
        // After the restart bob logs in with his first password and is sent straight to the
        // password change.
        logIn(dialogWith("#passwordField"), "bob", "Pass1234");
        Stage change = dialogWith("#oldPassField");
        changePass(change, "Pass1234", "bob-pass2", "bob-pass2");
        closes(change);
        openCfrTab("signTab");
        TableView<Sign> signs = signTable();
        waitUntil(() -> names(signs).contains("SIG_uno"), 5000);
        // a name whose log detail is a little wider than the export draws it (255 pt), and one taller than a page
        String edge = "SIG_edge";
        while (PDType1Font.HELVETICA_BOLD.getStringWidth("User Bob Brown added signature: " + edge) / 125 < 257) edge += "e";
        // " signature name" is 15 characters, so this name is 8 + 15 × 300 = 4508 characters long.
        String tall = "SIG_tall" + " signature name".repeat(300);
        // The wide name goes through addName and SIG_bobs through the same steps by hand; both
        // must be logged under bob.
        closes(addName(stage, edge));
        press(stage, Constant.M36.text());
        Stage add = dialogWith("#nameField");
        type(add, "#nameField", "SIG_bobs");
        press(add, "OK");
        closes(add);
        closes(addName(stage, tall));

        // a logger is plugged in and read: system event and data operation entries
        writeDisk("status=3\nmodel=SIG-TH20\nserial=SIG0000001\nversion=V1.02.03\nunit=0\ninterval=1\nperiod=30\n"
                + "utc=+08:00\nstart_time=2025-03-14 09:00:00\ntrip=SIG-TRIP\ndisk=DATALOGGER\nfile=SIG_LOG_001\n",
                "SIG_LOG_001", "Date,Time,Temperature(C),Humidity(%RH)\n25/03/14,09:00:00,4.0,40.0\n25/03/14,09:01:00,5.0,50.0\n");
        plugIn();
        readLogger();

        openCfrTab("logTab");
        @SuppressWarnings("unchecked")
        TableView<Log> table = (TableView<Log>) tab("logTab").getContent();
        // Copied on the FX thread so later filtering of the table cannot change this snapshot.
        List<Log> all = fx(() -> new ArrayList<>(table.getItems()));
        Set<Integer> operations = all.stream().map(Log::getOperate).collect(Collectors.toSet());
        // Each operation code the run is expected to have logged; the failure message lists the
        // codes actually found.
        assertTrue(operations.containsAll(Set.of(3, 6, 11, 13, 14, 16, 20, 21, 28)), operations.toString());
        // details sorts the texts, so the order is alphabetical and not the log's: SIG_b, then
        // SIG_e, then SIG_t.
        assertEquals(List.of("User Bob Brown added signature: SIG_bobs", "User Bob Brown added signature: " + edge,
                "User Bob Brown added signature: " + tall), details(all, 13, "bob"));
        // The edits refused in the third test left no entry; only the renames to SIG_mine2 and
        // SIG_uno appear.
        assertEquals(List.of("Edited signature: SIG_mine2", "Edited signature: SIG_uno"), details(all, 14, "admin"));
        assertEquals(List.of("Deleted signature: SIG_mine2", "Deleted signature: SIG_two"), details(all, 28, "admin"));
        // the row shows time, user, operation and detail
        Log bobs = all.stream().filter(l -> l.getOperate() == 13 && l.getDetail().endsWith(" SIG_bobs")).findFirst().get();
        // Reads each column's cell value for one log: column 1 must be the time with a UTC suffix,
        // columns 2 to 4 the user, the operation's description and the detail.
        List<String> shown = fx(() -> table.getColumns().stream().map(c -> String.valueOf(c.getCellData(bobs))).collect(Collectors.toList()));
        assertTrue(shown.get(1).startsWith(bobs.getTime() + "(UTC"), shown.toString());
        assertEquals(List.of("bob", LogOperateEnum.EVENT13.getDesc(), "User Bob Brown added signature: SIG_bobs"), shown.subList(2, 5));

        ComboBox<OperateVo> operate = find(stage, "#operateComb");
        // The fourteenth item filters to operation 13; item 0 brings back every row.
        onFx(() -> operate.setValue(operate.getItems().get(13)));
        assertEquals(Set.of(13), fx(() -> table.getItems().stream().map(Log::getOperate).collect(Collectors.toSet())));
        onFx(() -> operate.setValue(operate.getItems().get(0)));
        assertEquals(all.size(), fx(() -> table.getItems().size()));

        Node pane = find(stage, "#rLogPane");
        // The user-name field has no id, so it is found by its prompt text; firing an ActionEvent
        // stands for pressing Enter.
        TextField keyword = fx(() -> (TextField) pane.lookupAll(".text-field").stream()
                .filter(n -> "User name, then Enter".equals(((TextField) n).getPromptText())).findFirst().get());
        onFx(() -> {
            keyword.setText("bob");
            keyword.fireEvent(new javafx.event.ActionEvent());
        });
        assertEquals(Set.of("bob"), fx(() -> table.getItems().stream().map(Log::getUserName).collect(Collectors.toSet())));
        // Clearing the field and firing again restores every row for the type checks below.
        onFx(() -> {
            keyword.setText("");
            keyword.fireEvent(new javafx.event.ActionEvent());
        });

        // Each of the three boxes, turned on alone, must show exactly the logs of its type; firing
        // it again turns it off before the next box.
        for (int type = 1; type <= 3; type++) {
            CheckBox box = find(stage, "#checkBox" + type);
            int t = type;
            onFx(box::fire);
            assertEquals(all.stream().filter(l -> l.getType() == t).map(Log::getDetail).collect(Collectors.toSet()),
                    fx(() -> table.getItems().stream().map(Log::getDetail).collect(Collectors.toSet())));
            onFx(box::fire);
        }

        // the history pane has pickers of the same ids
        DateTimePicker start = fx(() -> (DateTimePicker) pane.lookup("#startPicker"));
        DateTimePicker end = fx(() -> (DateTimePicker) pane.lookup("#endPicker"));
        // The snapshot's first row is treated as the newest and its last as the oldest; a start
        // just after the newest, or an end just before the oldest, must leave the table empty.
        LocalDateTime newest = TimeTool.strToLocalTime(all.get(0).getTime());
        pick(start, newest.plusSeconds(1));
        assertEquals(0, fx(() -> table.getItems().size()));
        pick(start, null);
        pick(end, TimeTool.strToLocalTime(all.get(all.size() - 1).getTime()).minusSeconds(1));
        assertEquals(0, fx(() -> table.getItems().size()));
        pick(end, null);
        assertEquals(all.size(), fx(() -> table.getItems().size()));

        // Export writes the shown rows to the PDF file chosen in the save dialog
        Path pdf = newFile("SIG_log.pdf");
        press(stage, "Export PDF");
        chooseFile(Constant.M149.text(), pdf);
        // The success alert is a fixed message followed by the chosen path.
        assertEquals(Constant.M148.text() + pdf, answerAlert());
        assertTrue(pdfText(pdf.toFile()).contains("Deleted signature: SIG_mine2"), pdfText(pdf.toFile()));
        // each row is as tall as its wrapped operation and detail: no line runs into the next row
        assertTrue(closestLines(pdf) >= 11.9f, String.valueOf(closestLines(pdf)));

        // Print: the default printer is a CUPS PDF queue, which writes the printout as a PDF
        Path out = cupsPdfFolder();
        // Taken before printing so the new file can be found as the one not already there.
        Set<Path> before = pdfs(out);
        press(stage, "Print");
        waitUntil(() -> pdfs(out).size() > before.size(), 15000);
        Path printed = pdfs(out).stream().filter(p -> !before.contains(p)).findFirst().get();
        // pdfText returns empty while the file cannot be loaded yet, so this waits until the
        // printed file is complete.
        waitUntil(() -> pdfText(printed.toFile()).contains("SIG_bobs"), 5000);
        String text = pdfText(printed.toFile());
        for (String detail : new String[]{"Edited signature: SIG_uno", "Deleted signature: SIG_mine2", "Added user: bob"}) {
            assertTrue(text.contains(detail), detail + " in " + text);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static TableView<Sign> signTable() {
        // The sign tab's content is the table itself, hence the cast.
        return (TableView<Sign>) tab("signTab").getContent();
    }

    private static Stage openSignaturesOf(String userName) throws Exception {
        openCfrTab("userTab");
        @SuppressWarnings("unchecked")
        TableView<User> users = (TableView<User>) tab("userTab").getContent();
        // Bob's Signatures dialog is opened from his selected row; the dialog is then found by its
        // #tableView.
        onFx(() -> users.getSelectionModel().select(users.getItems().stream()
                .filter(u -> u.getUserName().equals(userName)).findFirst().get()));
        press(stage, "Signatures");
        return dialogWith("#tableView");
    }

    /**
     * Returns the dialog even when the name is refused, so the caller can either wait for it to
     * close or answer the alert and cancel.
     */
    private static Stage addName(Stage owner, String name) throws Exception {
        press(owner, Constant.M36.text());
        Stage dialog = dialogWith("#nameField");
        type(dialog, "#nameField", name);
        press(dialog, "OK");
        return dialog;
    }

    private static void closes(Stage dialog) throws Exception {
        // Waits up to ten seconds for the dialog to hide.
        waitUntil(() -> !dialog.isShowing(), 10000);
    }

    private static List<String> names(TableView<Sign> table) {
        return table.getItems().stream().map(Sign::getName).collect(Collectors.toList());
    }

    private static void selectRow(TableView<Sign> table, String name) throws Exception {
        // The index comes from the items list, the same list the selection model indexes.
        onFx(() -> table.getSelectionModel().select(names(table).indexOf(name)));
    }

    /** Fires the button with this text in the table row that shows this name. */
    private static void rowButton(Stage dialog, TableView<Sign> table, String name, String text) throws Exception {
        // Row index in the items; the button is matched by its cell's index because several rows
        // carry buttons with the same text.
        int row = fx(() -> names(table).indexOf(name));
        // A one-element array so the lambda below can store the button it finds.
        Button[] button = new Button[1];
        // Polled because the row's cells may not be drawn yet when the dialog first shows.
        waitUntil(() -> {
            button[0] = dialog.getScene().getRoot().lookupAll(".button").stream()
                    .filter(n -> n instanceof Button && text.equals(((Button) n).getText())
                            && n.getParent() instanceof TableCell && ((TableCell<?, ?>) n.getParent()).getIndex() == row)
                    .map(n -> (Button) n).findFirst().orElse(null);
            return button[0] != null;
        }, 5000);
        // Fired with later so the test thread can go on and handle the dialog or alert the button
        // opens.
        later(button[0]::fire);
    }

    private static List<String> details(List<Log> logs, int operate, String userName) {
        // Sorted so the assertions do not depend on the order of the log.
        return logs.stream().filter(l -> l.getOperate() == operate && l.getUserName().equals(userName))
                .map(Log::getDetail).sorted().collect(Collectors.toList());
    }

    private static String pdfText(File file) {
        try (PDDocument document = PDDocument.load(file)) {
            return new PDFTextStripper().getText(document);
        } catch (Exception notYetComplete) {
            return "";
        }
    }

    /** The least distance between the baselines of two lines of text in one column of a page (pt). */
    private static float closestLines(Path pdf) throws Exception {
        // Keyed by page number and column, so baselines are only compared within one column of one
        // page.
        Map<String, TreeSet<Float>> baselines = new HashMap<>();
        try (PDDocument document = PDDocument.load(pdf.toFile())) {
            new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition text) {
                    // the rows' text, above the footer with the page number (45 pt from the bottom)
                    if (text.getYDirAdj() > text.getPageHeight() - 45) return;
                    // the columns start at 25, 125, 205 and 305 pt
                    float x = text.getXDirAdj();
                    // Maps x to a column by its start edge, for example x = 130 falls in column 1;
                    // a TreeSet keeps each baseline once, however many characters share it.
                    int column = x < 125 ? 0 : x < 205 ? 1 : x < 305 ? 2 : 3;
                    baselines.computeIfAbsent(getCurrentPageNo() + "/" + column, k -> new TreeSet<>()).add(text.getYDirAdj());
                }
            }.getText(document);
        }
        float least = Float.MAX_VALUE;
        for (TreeSet<Float> column : baselines.values()) {
            for (Float y : column) {
                // higher gives the next baseline down, so each gap is between neighbouring lines;
                // with no pair at all the result stays Float.MAX_VALUE.
                Float next = column.higher(y);
                if (next != null) least = Math.min(least, next - y);
            }
        }
        return least;
    }

    /** The folder the cups-pdf backend writes to: the Out line of /etc/cups/cups-pdf.conf. */
    private static Path cupsPdfFolder() throws Exception {
        // Uses the Out line of cups-pdf.conf, falling back to the cups-pdf default path when there
        // is none; substring(4) drops the "Out " prefix.
        String out = Files.readAllLines(Paths.get("/etc/cups/cups-pdf.conf")).stream()
                .filter(l -> l.startsWith("Out ")).findFirst().orElse("Out /var/spool/cups-pdf/${USER}").substring(4).trim();
        // Replaces the ${HOME} and ${USER} placeholders with the JVM's home directory and user
        // name.
        return Paths.get(out.replace("${HOME}", System.getProperty("user.home")).replace("${USER}", System.getProperty("user.name")));
    }

    private static Set<Path> pdfs(Path folder) {
        // A folder that does not exist yet counts as holding no PDFs, so the first printout still
        // shows up as new.
        if (!Files.isDirectory(folder)) return Set.of();
        try (Stream<Path> list = Files.list(folder)) {
            return list.filter(p -> p.toString().endsWith(".pdf")).collect(Collectors.toSet());
        } catch (Exception e) {
            return Set.of();
        }
    }
}
