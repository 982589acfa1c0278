/*
 * Starts the program and checks its first-start state. The database gets its config, data and user
 * tables. Each menu button shows its panes and takes the selected style class. The preview and the
 * configuration button stay off with no logger, and each CFR tab shows its right-hand pane while
 * the administrator tabs stay disabled.
 */
package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainWindowTest extends FxTest {

    @Test
    void firstStartMakesTheTablesAndEveryMenuButtonShowsItsPanes() throws Exception {
        Stage stage = startApp();

        // Read straight from sqlite_master; containsAll lets other tables exist.
        List<String> tables = rows("select name from sqlite_master where type='table'");
        assertTrue(tables.containsAll(List.of("config", "data", "user")), tables.toString());

        // Each row lists a button id, the id of the main pane it shows (null for preBtn, whose
        // main pane is not checked) and the id of its right-hand pane.
        String[][] menu = {{"historyBtn", "historyTable", "rHistoryPane"}, {"setBtn", "setPane", "rSetPane"},
                {"cfrBtn", "cfrTab", "rStartupPane"}, {"preBtn", null, "rInfoPane"}};
        for (String[] m : menu) {
            Button button = find(stage, "#" + m[0]);
            onFx(button::fire);
            if (m[1] != null) assertTrue(fx(find(stage, "#" + m[1])::isVisible), m[1]);
            assertTrue(fx(find(stage, "#" + m[2])::isVisible), m[2]);
            assertTrue(fx(() -> button.getStyleClass().contains("selected")), m[0]);
        }
        // the preview and the configuration button wait for a logger
        assertFalse(fx(find(stage, "#previewBox")::isVisible));
        assertTrue(fx(find(stage, "#configBtn")::isDisabled));

        String[][] tabPanes = {{"signTab", "rSignPane"}, {"startTab", "rStartupPane"}};
        for (String[] t : tabPanes) {
            openCfrTab(t[0]);
            Node right = find(stage, "#" + t[1]);
            assertTrue(fx(right::isVisible), t[1]);
        }
        // user, role, log and login-security tabs stay locked until an administrator logs in
        for (String id : new String[]{"userTab", "perTab", "logTab", "loginTab"}) {
            assertTrue(fx(() -> tab(id).isDisable()), id);
        }
        // Opening the CFR tabs last leaves the preview's statistics pane hidden.
        assertFalse(fx(find(stage, "#rInfoPane")::isVisible));
    }
}
