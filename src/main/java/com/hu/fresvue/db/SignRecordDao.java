/*
 * Appends and lists sign records in sign_record, where each row holds a user name, real name, sign
 * text, the dataId it belongs to and a timestamp. save stamps the time itself from
 * TimeTool.getDbLocalTime instead of reading it from the record. list turns the stored text back
 * through TimeTool.formatSet. Each call opens its own SqLiteDb connection, and createTable must
 * have run first.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.SignRecord;
import com.hu.fresvue.util.TimeTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SignRecordDao {

    //创建表
    public static void createTable()
    {
        String sql = "CREATE TABLE IF NOT EXISTS sign_record (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " userName TEXT NOT NULL," +
                " realName TEXT NOT NULL," +
                " sign TEXT NOT NULL," +
                " dataId INTEGER NOT NULL," +
                " time TEXT NOT NULL" +
                ");";
        SqLiteDb.createTable(sql);
    }

    //保存
    public static boolean save(SignRecord record)
    {
        String sql = "INSERT INTO sign_record(userName,realName,sign,dataId,time) " +
                "VALUES(?,?,?,?,?)";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, record.getUserName());
            pstmt.setString(2, record.getRealName());
            pstmt.setString(3, record.getSign());
            pstmt.setInt(4, record.getDataId());
            // The row's time is always the current local time in the storage format TimeTool
            // produces, whatever the record object holds.
            pstmt.setString(5, TimeTool.getDbLocalTime());
            int n = pstmt.executeUpdate();
            if(n > 0)
                return true;
            else
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<SignRecord> list(int dataId)
    {
        List<SignRecord> list = new ArrayList<>();
        // The newest records come first because of the descending id order, and the sort numbers
        // below follow that order.
        String sql = "select * from sign_record where dataId = "+dataId+" order by id desc";
        try (Connection conn = SqLiteDb.connect()){
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            // sort is a 1-based position in the returned list, not a stored column: for one dataId
            // with ids 9, 7 and 5, id 9 gets 1, id 7 gets 2 and id 5 gets 3.
            int sort = 1;
            while (rs.next()) {
                list.add(new SignRecord(
                        rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("realName"),
                        rs.getString("sign"),
                        rs.getInt("dataId"),
                        TimeTool.formatSet(rs.getString("time")),
                        sort
                ));
                sort++;
            }
        } catch (SQLException ignored) {
        }

        return list;
    }
}
