/*
 * Drives the running JavaFX program through the CFR login flow and checks each outcome both on
 * screen and in the SQLite tables with direct SQL. The static app field carries the current main
 * stage from test to test, and every restart replaces it. Each test therefore starts from what the
 * earlier ones left behind: users admin, op1 and op2, LOGIN_NUM 2, SAFE_TIME 5 and OVER_TIME 30.
 * Node state is read on the FX thread through fx and onFx. Dialogs are found with dialogWith and
 * answered with answerAlert before the next step.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.hu.fresvue.db.RoleDao;
import com.hu.fresvue.db.SqLiteDb;
import com.hu.fresvue.db.UserDao;
import com.hu.fresvue.entity.User;
import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.TimeTool;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * CFR mode, part 1, through the running program: enabling it, the login security settings, users,
 * passwords and login. The tests build on each other in one database, in their order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CfrLoginUsersTest extends FxTest {

    /**
     * The current run's main stage. restart returns a new one, and find looks nodes up in it.
     */
    private static Stage app;

    @Test
    @Order(1)
    void enablingCfrModeMakesTheFirstAdministratorAndTheNextStartAsksForALogin() throws Exception {
        app = startApp();
        // The super admin is admin / Ann Admin / adm1n!, which the later tests log in with.
        enableCfr("admin", "Ann Admin", "adm1n!");

        // Once setup has run, the CFR checkbox is disabled.
        assertTrue(fx(((CheckBox) find(app, "#checkBox"))::isDisabled));
        assertEquals(Constant.M87.text() + "Ann Admin", text(find(app, "#loginLabel")));
        assertEquals("ON", query("select value from config where key='CFR_STARTUP'"));
        // Role id 1 is the super admin role, made from DefaultRoleEnum.R1.
        assertEquals("1", query("select type from user where userName='admin'"));
        // The three default roles follow DefaultRoleEnum order R1 to R3, which is also their id
        // order.
        assertEquals(List.of(Constant.M174.text(), Constant.M175.text(), Constant.M176.text()),
                rows("select name from role where def=1 order by id"));
        assertTrue(rows("select name from sqlite_master where type='table'").containsAll(List.of("role", "sign", "log", "sign_record")));
        // job 2: the administrator's two default signature names are kept
        assertEquals(List.of(Constant.M198.text(), Constant.M199.text()), rows("select name from sign where userId=1 order by id"));
        // the administrator's first login is in the audit log
        assertEquals("admin", query("select userName from log where operate=11"));

        // From here on the program starts in CFR mode, so a login dialog comes first.
        app = restart();
        Stage login = dialogWith("#usernameField");
        // The start-up dialog is a plain login with no real-name field.
        assertTrue(fx(() -> login.getScene().getRoot().lookup("#realNameField") == null));
        logIn(login, "admin", "adm1n!");
        waitForLogin();
        assertEquals(Constant.M87.text() + "Ann Admin", text(find(app, "#loginLabel")));
        // The super admin gets the user tab enabled.
        assertFalse(fx(() -> tab("userTab").isDisable()));
    }

    @Test
    @Order(2)
    void loginSecuritySettingsAreShownSavedAndLogged() throws Exception {
        TextField num = find(app, "#numField"), safe = find(app, "#safeField"), over = find(app, "#overField");
        openCfrTab("loginTab");
        assertTrue(fx(find(app, "#rLoginPane")::isVisible));
        // The values on a fresh database: LOGIN_NUM 3, SAFE_TIME 0 and OVER_TIME 30.
        assertEquals(List.of("3", "0", "30"), List.of(fx(num::getText), fx(safe::getText), fx(over::getText)));
        onFx(() -> {
            num.setText("2");
            safe.setText("5");
            over.setText("30");
        });
        // LoginSetController handles this Save, storing all three fields, logging operation 17 and
        // showing M2.
        press(find(app, "#rLoginPane"), "Save");
        assertEquals(Constant.M2.text(), answerAlert());
        assertEquals(List.of("2", "5", "30"), List.of(config("LOGIN_NUM"), config("SAFE_TIME"), config("OVER_TIME")));
        assertEquals("1", query("select count(*) from log where operate=17 and userName='admin'"));

        // After a restart the saved values come back from the config table.
        app = restart();
        logIn(dialogWith("#usernameField"), "admin", "adm1n!");
        waitForLogin();
        assertEquals("2", fx(((TextField) find(app, "#numField"))::getText));
        assertEquals("5", fx(((TextField) find(app, "#safeField"))::getText));
    }

    @Test
    @Order(3)
    void administratorAddsEditsLocksUnlocksAndResetsUsers() throws Exception {
        openCfrTab("userTab");
        TableView<User> table = find(app, "#userTable");
        // The last argument picks the role by its shown name, and M175 is the second default role,
        // id 2.
        addUser("op1", "Otto One", "first1", Constant.M175.text());
        addUser("op2", "Olga Two", "second2", Constant.M176.text());
        // The table lists the newest users first.
        assertEquals(List.of("op2", "op1", "admin"), fx(() -> table.getItems().stream().map(User::getUserName).toList()));
        assertEquals("2", query("select type from user where userName='op1'"));
        assertEquals("first1", query("select oriPass from user where userName='op1'"));

        // sorted by user name, the chosen row is the one edited
        onFx(() -> table.getSortOrder().setAll(table.getColumns().get(0)));
        select(table, "op2");
        press(app, Constant.M24.text());
        // The edit dialog is recognised by its confirm-password field.
        Stage edit = dialogWith("#confirmPasswordField");
        type(edit, "#realNameField", "Olga Second");
        press(edit, Constant.M127.text());
        waitUntil(() -> !edit.isShowing(), 10000);
        assertEquals("Olga Second", query("select realName from user where userName='op2'"));
        onFx(() -> table.getSortOrder().clear());

        select(table, "op2");
        // The unlock button is disabled while the chosen user is not locked.
        assertTrue(fx(((Button) find(app, "#unLockBtn"))::isDisabled));
        // M26 locks the user after a confirmation, which sets status 0, and M28 below sets it back
        // to 1.
        press(app, Constant.M26.text());
        answerAlert();
        // The status is polled with a timeout instead of read once.
        waitUntil(() -> "0".equals(query("select status from user where userName='op2'")), 5000);
        select(table, "op2");
        // Column 4 shows the UserStatusEnum text, M10 for status 0.
        assertEquals(Constant.M10.text(), fx(() -> table.getColumns().get(4).getCellData(0)));
        press(app, Constant.M28.text());
        answerAlert();
        waitUntil(() -> "1".equals(query("select status from user where userName='op2'")), 5000);

        select(table, "op1");
        // Reset asks for confirmation first, then shows the new password after the M106 text.
        press(app, Constant.M30.text());
        answerAlert();
        String shown = answerAlert();
        assertTrue(shown.startsWith(Constant.M106.text()), shown);
        // The generated password is what follows the M106 prefix, and it is stored as passWord
        // exactly as shown.
        String pass = shown.substring(Constant.M106.text().length());
        assertEquals(pass, query("select passWord from user where userName='op1'"));

        // the new password works and must be changed at once
        app = restart();
        logIn(dialogWith("#usernameField"), "op1", pass);
        // Logging in with a reset password opens the change dialog right away.
        Stage change = dialogWith("#oldPassField");
        changePass(change, pass, "otto77", "otto77");
        waitUntil(() -> !change.isShowing(), 10000);
        waitForLogin();
        assertEquals("otto77", query("select passWord from user where userName='op1'"));
        // Each of operations 6 to 10 was logged at least once by the steps above.
        assertEquals(List.of("6", "7", "8", "9", "10"), rows("select distinct operate from log where operate between 6 and 10 order by operate"));
    }

    @Test
    @Order(4)
    void passwordIsChangedAtTheFirstLoginAndFromTheStartTab() throws Exception {
        app = restart();
        logIn(dialogWith("#usernameField"), "op2", "second2");
        Stage forced = dialogWith("#oldPassField");
        // The change forced at first login hides Cancel, so it cannot be skipped.
        assertFalse(fx(find(forced, "#cancelBtn")::isVisible));
        changePass(forced, "second2", "olga55", "olga55");
        waitUntil(() -> !forced.isShowing(), 10000);
        waitForLogin();
        // oriPass keeps the creation password after the change.
        assertEquals("second2", query("select oriPass from user where userName='op2'"));

        openCfrTab("startTab");
        Hyperlink link = find(app, "#updateLink");
        // The start tab offers the change link to a logged-in user.
        assertTrue(fx(link::isVisible));
        later(link::fire);
        Stage change = dialogWith("#oldPassField");
        // Opened from the link, the change can be cancelled.
        assertTrue(fx(find(change, "#cancelBtn")::isVisible));
        changePass(change, "olga55", "olga66", "olga66");
        assertEquals(Constant.M2.text(), answerAlert());
        assertEquals("olga66", query("select passWord from user where userName='op2'"));

        // no change is asked for any more
        app = restart();
        logIn(dialogWith("#usernameField"), "op2", "olga66");
        waitForLogin();
    }

    @Test
    @Order(5)
    void passwordRulesRefuseBadInputWithTheirMessages() throws Exception {
        openCfrTab("startTab");
        later(((Hyperlink) find(app, "#updateLink"))::fire);
        Stage change = dialogWith("#oldPassField");
        // Each row is old, new and confirm password plus the expected message. In order the rows
        // are: empty old, empty new, a mismatch, a wrong old password, too short, one repeated
        // digit, and runs of six ascending or descending digits or letters.
        String[][] cases = {
                {"", "olga77", "olga77", Constant.M221.text()},
                {"olga66", "", "", Constant.M92.text()},
                {"olga66", "olga77", "olga78", Constant.M90.text()},
                {"wrong1", "olga77", "olga77", Constant.M222.text()},
                {"olga66", "olg7", "olg7", Constant.M216.text()},
                {"olga66", "777777", "777777", Constant.M217.text()},
                {"olga66", "345678", "345678", Constant.M218.text()},
                {"olga66", "fedcba", "fedcba", Constant.M218.text()},
                {"olga66", "LMNOPQ", "LMNOPQ", Constant.M218.text()},
        };
        // After each refusal the dialog stays open, so the same stage takes all the cases.
        for (String[] c : cases) {
            changePass(change, c[0], c[1], c[2]);
            assertEquals(c[3], answerAlert(), String.join("/", c));
        }
        assertTrue(fx(change::isShowing));
        assertEquals("olga66", query("select passWord from user where userName='op2'"));
        // a run that breaks off is no sequence
        changePass(change, "olga66", "345679", "345679");
        assertEquals(Constant.M2.text(), answerAlert());
        // 345679 becomes op2's password for the later tests.
        assertEquals("345679", query("select passWord from user where userName='op2'"));
    }

    @Test
    @Order(6)
    void logInGivesTheRoleItsRightsAndRefusesWrongPasswordsAndLockedAccounts() throws Exception {
        // the second role may read the log and nothing else
        RoleDao.auth(2, "AUTH3");
        app = restart();
        Stage login = dialogWith("#usernameField");
        type(login, "#usernameField", "op1");
        type(login, "#passwordField", "bad");
        press(login, Constant.M32.text());
        assertEquals(Constant.M97.text(), answerAlert());
        // One wrong password raises num to 1.
        assertEquals("1", query("select num from user where userName='op1'"));
        // With one failure, below LOGIN_NUM 2, the right password still works.
        logIn(login, "op1", "otto77");
        waitForLogin();
        // logged in, the start tab offers no second login, which would keep this user's rights
        assertFalse(fx(((Hyperlink) find(app, "#loginLink"))::isVisible));
        assertTrue(fx(((Button) find(app, "#setBtn"))::isDisabled));
        // Only the log tab, the AUTH3 right, stays enabled.
        for (String tab : new String[]{"userTab", "perTab", "loginTab"}) assertTrue(fx(() -> tab(tab).isDisable()), tab);
        assertFalse(fx(() -> tab("logTab").isDisable()));

        // a logger read while op1 is logged in; logged out from the start tab, the administrator logs in
        // with all rights in the same session
        writeDisk("status=3\nmodel=OP-TH20\nserial=OP00000001\nversion=V1.02.03\nunit=0\ninterval=1\nperiod=30\n"
                + "utc=+08:00\nstart_time=2025-03-14 09:00:00\ntrip=OP-TRIP\ndisk=DATALOGGER\nfile=OP_LOG_001\n",
                "OP_LOG_001", "Date,Time,Temperature(C),Humidity(%RH)\n25/03/14,09:00:00,4.0,40.0\n");
        plugIn();
        readLogger();
        Button config = find(app, "#configBtn");
        // Role 2 lacks the right to configure a logger, so this stays disabled after the read.
        assertTrue(fx(config::isDisabled));
        openCfrTab("startTab");
        Hyperlink exitLink = find(app, "#exitLink");
        assertTrue(fx(exitLink::isVisible));
        later(exitLink::fire);
        Hyperlink loginLink = find(app, "#loginLink");
        waitUntil(loginLink::isVisible, 5000);
        later(loginLink::fire);
        logIn(dialogWith("#usernameField"), "admin", "adm1n!");
        waitForLogin();
        // After the admin logs in, the logger that is still plugged in can be configured without
        // being read again.
        assertEquals(List.of(false, false), fx(() -> List.of(config.isDisabled(), ((Button) app.getScene().lookup("#setBtn")).isDisabled())));
        assertFalse(fx(() -> tab("userTab").isDisable()));
        // Operation 12 is recorded under op1 from this session.
        assertEquals("op1", query("select userName from log where operate=12"));
        unplug();
        // After unplugging, the config button is disabled again. Up to 15 seconds are allowed for
        // this.
        waitUntil(config::isDisabled, 15000);

        app = restart();
        logIn(dialogWith("#usernameField"), "admin", "adm1n!");
        waitForLogin();
        assertFalse(fx(((Button) find(app, "#setBtn"))::isDisabled));
        // After a restart the admin has every tab enabled.
        for (String tab : new String[]{"userTab", "perTab", "logTab", "loginTab"}) assertFalse(fx(() -> tab(tab).isDisable()), tab);

        // Locks op2 directly through UserDao with status 0.
        UserDao.lock(UserDao.get("op2").getId(), 0);
        app = restart();
        Stage locked = dialogWith("#usernameField");
        type(locked, "#usernameField", "op2");
        type(locked, "#passwordField", "345679");
        press(locked, Constant.M32.text());
        // A locked account gets M180 even with the right password.
        assertEquals(Constant.M180.text(), answerAlert());
        type(locked, "#usernameField", "nobody");
        press(locked, Constant.M32.text());
        // An unknown user name gets M93.
        assertEquals(Constant.M93.text(), answerAlert());
        // Unlocked again so the rest of the tests can log op2 in.
        UserDao.lock(UserDao.get("op2").getId(), 1);
        logIn(locked, "op2", "345679");
        waitForLogin();
    }

    @Test
    @Order(7)
    void accountIsRefusedForTheSetMinutesAfterTheSetNumberOfFailures() throws Exception {
        // LOGIN_NUM 2 and SAFE_TIME 5 were saved by the login security test; op2 has no failures yet
        app = restart();
        Stage login = dialogWith("#usernameField");
        type(login, "#usernameField", "op2");
        // Two failures reach LOGIN_NUM 2.
        for (int i = 0; i < 2; i++) {
            type(login, "#passwordField", "bad");
            press(login, Constant.M32.text());
            assertEquals(Constant.M97.text(), answerAlert());
        }
        // next holds the time of the last failure.
        LocalDateTime last = TimeTool.strToLocalTime(query("select next from user where userName='op2'"));
        type(login, "#passwordField", "345679");
        press(login, Constant.M32.text());
        // Even the right password is refused until next plus SAFE_TIME, 5 minutes. That time is
        // shown formatted inside M94.
        assertEquals(String.format(Constant.M94.text(), TimeTool.localTimeToStr(last.plusMinutes(5))), answerAlert());
        // six minutes later let in
        setUserTime("next", "op2", last.minusMinutes(6));
        // next is now six minutes back, so the 5-minute wait is over and the same dialog lets op2
        // in.
        logIn(login, "op2", "345679");
        waitForLogin();
    }

    @Test
    @Order(8)
    void passwordOfANonAdministratorExpiresAfterTheSetDays() throws Exception {
        // 31 days back is past OVER_TIME 30.
        setUserTime("over", "op2", LocalDateTime.now().minusDays(31));
        setUserTime("over", "admin", LocalDateTime.now().minusDays(31));
        app = restart();
        Stage login = dialogWith("#usernameField");
        type(login, "#usernameField", "op2");
        type(login, "#passwordField", "345679");
        press(login, Constant.M32.text());
        // op2 is refused with M95 because the password has expired.
        assertEquals(Constant.M95.text(), answerAlert());
        // the administrator's password does not expire
        logIn(login, "admin", "adm1n!");
        waitForLogin();
    }

    @Test
    @Order(9)
    void cancelledStartUpLoginLeavesTheModeShownOnAndOffersTheLogin() throws Exception {
        app = restart();
        Stage login = dialogWith("#usernameField");
        // Cancel at start-up leaves no one logged in.
        press(login, "Cancel");
        waitUntil(() -> !login.isShowing(), 10000);
        openCfrTab("startTab");
        CheckBox box = find(app, "#checkBox");
        Hyperlink link = find(app, "#loginLink");
        // The mode stays shown as on, the checkbox stays locked, and the login link is offered.
        assertEquals(List.of(true, true, true), fx(() -> List.of(box.isSelected(), box.isDisabled(), link.isVisible())));
        // the setup cannot run again
        later(box::fire);
        // The empty FX task returns only after the fired event has been handled.
        onFx(() -> { });
        assertTrue(fx(box::isSelected));
        // There is still one super admin and three default roles, so setup did not run a second
        // time.
        assertEquals(List.of("1", "3"), List.of(query("select count(*) from user where type=1"), query("select count(*) from role where def=1")));

        later(link::fire);
        logIn(dialogWith("#usernameField"), "admin", "adm1n!");
        waitForLogin();
    }

    /**
     * A visible loginLabel is taken as the sign that the login has finished, and the wait is up to
     * 10 seconds.
     */
    private static void waitForLogin() throws Exception {
        Label label = find(app, "#loginLabel");
        waitUntil(label::isVisible, 10000);
    }

    private static void select(TableView<User> table, String name) throws Exception {
        // Runs on the FX thread. A name that is not in the table leaves nothing selected.
        onFx(() -> {
            table.getSelectionModel().clearSelection();
            for (int i = 0; i < table.getItems().size(); i++) {
                if (name.equals(table.getItems().get(i).getUserName())) table.getSelectionModel().select(i);
            }
        });
    }

    /**
     * Reads one config value by its key as text.
     */
    private static String config(String key) throws Exception {
        return query("select value from config where key='" + key + "'");
    }

    /**
     * column is put into the SQL text because a column name cannot be a bind parameter. The
     * callers pass next or over.
     */
    private static void setUserTime(String column, String name, LocalDateTime time) throws Exception {
        try (Connection conn = SqLiteDb.connect();
             PreparedStatement st = conn.prepareStatement("update user set " + column + "=? where userName=?")) {
            // Stored in TimeTool's YYYY_MM_DD_HH_MM_SS pattern, the same form the program reads
            // with TimeTool.strToLocalTime.
            st.setString(1, time.format(DateTimeFormatter.ofPattern(TimeTool.YYYY_MM_DD_HH_MM_SS)));
            st.setString(2, name);
            st.executeUpdate();
        }
    }
}
