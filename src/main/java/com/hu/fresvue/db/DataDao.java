/*
 * Keeps one summary row per recorded data set in a SQLite table named data: temperature and
 * humidity extremes, reading count, device, note and link. Rows are added by save, rewritten by
 * name through update, annotated through note, and deleted by id, either directly or by
 * removeRecordsMissingCsvFiles when the matching CSV file is gone. Queries go through list, which
 * builds its filters from a DataQo. Each call opens and closes its own connection, and failures
 * are printed and reported as false, 0 or an empty list rather than thrown.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.Data;
import com.hu.fresvue.model.DataQo;
import com.hu.fresvue.util.CsvUtil;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataDao {

    public static void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS data (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " model TEXT NOT NULL," +
                " name TEXT NOT NULL," +
                " startTime TEXT NOT NULL," +
                " count INTEGER NOT NULL," +
                " maxTemp FLOAT NOT NULL," +
                " minTemp FLOAT NOT NULL," +
                " maxHum FLOAT NOT NULL," +
                " minHum FLOAT NOT NULL," +
                " url TEXT NOT NULL," +
                " note TEXT NOT NULL," +
                " device TEXT NOT NULL," +
                " time TEXT NOT NULL" +
                ");";
        SqLiteDb.createTable(sql);
    }

    public static boolean save(Data data) {
        // The time column is stamped with TimeTool.getDbLocalTime() at save time, so no time
        // carried on the Data object is written.
        String sql = "INSERT INTO data(model,name,startTime,count,maxTemp,minTemp,maxHum,minHum,url,note,device,time) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, data.getModel());
            stmt.setString(2, data.getName());
            stmt.setString(3, data.getStartTime());
            stmt.setInt(4, data.getCount());
            stmt.setFloat(5, data.getMaxTemp());
            stmt.setFloat(6, data.getMinTemp());
            stmt.setFloat(7, data.getMaxHum());
            stmt.setFloat(8, data.getMinHum());
            stmt.setString(9, data.getUrl());
            stmt.setString(10, data.getNote());
            stmt.setString(11, data.getDevice());
            stmt.setString(12, TimeTool.getDbLocalTime());
            boolean saved = stmt.executeUpdate() > 0;
            // The new row's id is handed back on the object, so what refers to it (signatures) uses it.
            ResultSet keys = stmt.getGeneratedKeys();
            // If no generated key comes back, the object keeps the id it already had.
            if (keys.next()) data.setId(keys.getInt(1));
            return saved;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean update(Data data) {
        // Rows are matched by name, not id, so every row sharing that name gets the same values.
        // False means no row had that name or the statement failed.
        String sql = "update data set " +
                "model = ?, startTime = ?, count = ?, maxTemp = ? , " +
                "minTemp = ? , maxHum = ? , minHum = ? , " +
                "url = ? , note = ?, device = ? , time = ? where name = ? ";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, data.getModel());
            stmt.setString(2, data.getStartTime());
            stmt.setInt(3, data.getCount());
            stmt.setFloat(4, data.getMaxTemp());
            stmt.setFloat(5, data.getMinTemp());
            stmt.setFloat(6, data.getMaxHum());
            stmt.setFloat(7, data.getMinHum());
            stmt.setString(8, data.getUrl());
            stmt.setString(9, data.getNote());
            stmt.setString(10, data.getDevice());
            stmt.setString(11, TimeTool.getDbLocalTime());
            stmt.setString(12, data.getName());
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true whenever the statement runs, whether or not a row had that id; only an SQL
     * error gives false.
     */
    public static boolean remove(Integer id) {
        String sql = "delete from data where id = ?";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setInt(1, id);
            stmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the id of the first row with this name, or 0 when none matches or the query fails,
     * so 0 also means "not found".
     */
    public static int getByName(String name) {
        String sql = "select * from data where name = ?";
        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, name);

            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt("id");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Replaces only the note column; false means no row has this id or the update failed.
     */
    public static boolean note(Integer id, String note) {
        String sql = "update data set note = ? where id = ?";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, note);
            stmt.setInt(2, id);
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Walks the rows that list returns for an empty query object and deletes each row whose file
     * at CsvUtil.CSV_PATH plus name plus ".csv" is not a regular file. For a row named run1 it
     * checks CSV_PATH + "run1.csv".
     */
    public static void removeRecordsMissingCsvFiles() {
        List<Data> all = list(new DataQo());
        for (Data data : all) {
            File f = new File(CsvUtil.CSV_PATH + data.getName() + ".csv");
            if (!f.isFile()) { // not exist
                remove(data.getId());
            }
        }
    }

    public static List<Data> list(DataQo qo) {
        // "where 1=1" lets each filter below be appended as " and ..." without checking whether it
        // is the first.
        String sql = "select * from data where 1=1";
        // Placeholders and params are added in the same order, so index i + 1 in the bind loop
        // matches the i-th ? in the SQL.
        List<String> params = new ArrayList<>();
        if (StringTool.isNotEmpty(qo.getStartDate())) {
            // startTime is a TEXT column, so these bounds are compared as strings in whatever form
            // TimeTool.formatDb produces.
            sql += " and startTime >= ?";
            params.add(TimeTool.formatDb(qo.getStartDate()));
        }
        if (StringTool.isNotEmpty(qo.getEndDate())) {
            sql += " and startTime <= ?";
            params.add(TimeTool.formatDb(qo.getEndDate()));
        }
        if (StringTool.isNotEmpty(qo.getKeyword())) {
            sql += " and name like ?";
            // The keyword gets a % on both sides, so "abc" matches any name that contains abc.
            // With a start date and a keyword set, the SQL ends "where 1=1 and startTime >= ? and
            // name like ? order by id desc".
            params.add("%" + qo.getKeyword() + "%");
        }
        // AUTOINCREMENT ids only grow, so this puts the newest rows first.
        sql += " order by id desc";
        List<Data> list = new ArrayList<>();
        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                list.add(new Data(
                        rs.getInt("id"),
                        rs.getString("model"),
                        rs.getString("name"),
                        TimeTool.formatSet(rs.getString("startTime")),
                        rs.getInt("count"),
                        rs.getFloat("maxTemp"),
                        rs.getFloat("minTemp"),
                        rs.getFloat("maxHum"),
                        rs.getFloat("minHum"),
                        rs.getString("url"),
                        rs.getString("note"),
                        rs.getString("device"),
                        rs.getString("time")
                ));
            }
        } catch (SQLException ignore) {
        }
        return list;
    }
}
