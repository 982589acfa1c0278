/*
 * Records user actions in a SQLite table named log and reads them back filtered and newest first.
 * save writes one Log row. list builds its query from a LogQo, narrowing by time range, operate
 * code, a set of types and a keyword on the user name. Each call opens and closes its own
 * connection, and a failing query gives an empty or partial list.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.Log;
import com.hu.fresvue.model.LogQo;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LogDao {

    public static void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS log ("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER NOT NULL,"
                + " operate INTEGER NOT NULL,"
                + " userId INTEGER NOT NULL,"
                + " userName TEXT NOT NULL,"
                + " realName TEXT NOT NULL,"
                + " detail TEXT NOT NULL,"
                + " time TEXT NOT NULL,"
                + " utc TEXT NOT NULL"
                + ");";
        SqLiteDb.createTable(sql);
    }

    public static boolean save(Log log) {
        // This column list puts userId last, unlike the table, and the bind indexes below follow
        // this list, not the table.
        String sql = "INSERT INTO log(type,operate,userName,realName,detail,time,utc,userId) VALUES(?,?,?,?,?,?,?,?)";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setInt(1, log.getType());
            stmt.setInt(2, log.getOperate());
            stmt.setString(3, log.getUserName());
            stmt.setString(4, log.getRealName());
            stmt.setString(5, log.getDetail());
            // time and utc are written exactly as the Log object carries them; nothing here stamps
            // them.
            stmt.setString(6, log.getTime());
            stmt.setString(7, log.getUtc());
            stmt.setInt(8, log.getUserId());
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<Log> list(LogQo qo) {
        String sql = "select * from log where 1=1";
        List<String> params = new ArrayList<>();
        if (StringTool.isNotEmpty(qo.getStartDate())) {
            // The time column is TEXT, so these bounds are compared as strings in the form
            // TimeTool.formatDb produces.
            sql += " and time >= ?";
            params.add(TimeTool.formatDb(qo.getStartDate()));
        }
        if (StringTool.isNotEmpty(qo.getEndDate())) {
            sql += " and time <= ?";
            params.add(TimeTool.formatDb(qo.getEndDate()));
        }
        if (qo.getOperate() != null) {
            // operate and the types are written into the SQL text rather than bound. They add no
            // placeholders, so the params list still lines up one to one with the ? marks.
            sql += " and operate = " + qo.getOperate();
        }
        if (qo.getTypes() != null && !qo.getTypes().isEmpty()) {
            // Types [1, 3] become "1,3", which gives " and type IN (1,3)"; a null or empty list
            // adds no type filter.
            String typeStr = qo.getTypes().stream().map(String::valueOf).collect(Collectors.joining(","));
            sql += " and type IN (" + typeStr + ")";
        }
        if (StringTool.isNotEmpty(qo.getKeyword())) {
            sql += " and userName like ?";
            params.add("%" + qo.getKeyword() + "%");
        }
        // Sorts on the time text rather than id, so the order follows the stored time strings.
        sql += " order by time desc";
        List<Log> list = new ArrayList<>();
        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                list.add(new Log(
                        rs.getInt("id"),
                        rs.getInt("type"),
                        rs.getInt("operate"),
                        rs.getInt("userId"),
                        rs.getString("userName"),
                        rs.getString("realName"),
                        rs.getString("detail"),
                        rs.getString("time"),
                        rs.getString("utc")
                ));
            }
        } catch (SQLException ignore) {
        }
        return list;
    }
}
