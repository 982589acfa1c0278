/*
 * Stores application settings as key/value rows in a SQLite table named config, which createTable
 * sets up, save writes and list reads back in full. Each method opens its own connection through
 * SqLiteDb and closes it when done.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDao {

    private static final Logger logger = LoggerFactory.getLogger(ConfigDao.class.getName());

    public static void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS config (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " key TEXT NOT NULL UNIQUE," +
                " value TEXT NOT NULL);";
        SqLiteDb.createTable(sql);
    }

    public static boolean save(Config config) {

        String sql;
        // A positive id marks an existing row, yet the update matches on key rather than id.
        // Inserting a key that is already present breaks the UNIQUE constraint, so the call
        // returns false.
        if (config.getId() > 0) {
            sql = "UPDATE config set value = ? where key = ?";
        } else {
            sql = "INSERT INTO config(value, key) VALUES(?,?)";
        }

        logger.info("ConfigDao save sql == {}", sql);

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            // Both statements name value before key, so these two bindings serve either branch.
            stmt.setString(1, config.getValue());
            stmt.setString(2, config.getKey());
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            logger.info("ConfigDao save err == {}", e.getLocalizedMessage());
            return false;
        }
    }

    public static List<Config> list() {
        String sql = "select * from config";
        List<Config> list = new ArrayList<>();
        // If the query fails, the list comes back with whatever rows were read so far, possibly
        // none, and no error is raised.
        try (Connection conn = SqLiteDb.connect()) {
            Statement stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery(sql);

            while (rs.next()) {
                list.add(new Config(
                        rs.getInt("id"),
                        rs.getString("key"),
                        rs.getString("value")
                ));
            }
        } catch (SQLException ignore) {
        }
        return list;
    }
}
