package com.hu.fresvue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.hu.fresvue.db.SqLiteDb;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainWindowTest extends FxTest {

    @Test
    void firstStartMakesTheTablesAndEveryMenuButtonShowsItsPanes() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        onFx(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e)));
        Stage stage = startApp();

        List<String> tables = new ArrayList<>();
        try (Connection conn = SqLiteDb.connect();
             ResultSet rs = conn.createStatement().executeQuery("select name from sqlite_master where type='table'")) {
            while (rs.next()) tables.add(rs.getString(1));
        }
        assertTrue(tables.containsAll(List.of("config", "data", "user")), tables.toString());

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

        onFx(((Button) find(stage, "#cfrBtn"))::fire);
        TabPane tabs = find(stage, "#cfrTab");
        String[][] tabPanes = {{"signTab", "rSignPane"}, {"startTab", "rStartupPane"}};
        for (String[] t : tabPanes) {
            onFx(() -> tabs.getSelectionModel().select(tab(tabs, t[0])));
            Node right = find(stage, "#" + t[1]);
            assertTrue(fx(right::isVisible), t[1]);
        }
        // user, role, log and login-security tabs stay locked until an administrator logs in
        for (String id : new String[]{"userTab", "perTab", "logTab", "loginTab"}) {
            assertTrue(fx(() -> tab(tabs, id).isDisable()), id);
        }
        assertFalse(fx(find(stage, "#rInfoPane")::isVisible));
        assertEquals(List.of(), thrown);
    }

    private static Tab tab(TabPane tabs, String id) {
        return tabs.getTabs().stream().filter(t -> id.equals(t.getId())).findFirst().orElseThrow();
    }
}
