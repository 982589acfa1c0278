/*
 * Stores named signs per user in the sign table, opening a fresh SqLiteDb connection for every
 * call and closing it through try-with-resources. createTable must run before the other methods
 * touch the table, and repeating it is harmless because of IF NOT EXISTS. The write methods report
 * success as whether at least one row changed. On SQLException they print the stack trace and
 * return false, so a caller cannot tell a missing row from a database error. The lookups return
 * null or an empty list instead of throwing.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.Sign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SignDao {

    //创建表
    public static void createTable()
    {
        // SQLite assigns id through AUTOINCREMENT, so save never supplies it; userId ties each
        // sign to one owner, but nothing here stops the same name being saved twice for one user.
        String sql = "CREATE TABLE IF NOT EXISTS sign (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " name TEXT NOT NULL," +
                " userId Integer NOT NULL" +
                ");";
        SqLiteDb.createTable(sql);
    }

    //保存
    public static boolean save(String name,int userId)
    {
        String sql = "INSERT INTO sign(name,userId) VALUES(?,?)";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, name);
            pstmt.setInt(2, userId);
            int n = pstmt.executeUpdate();
            // executeUpdate returns the number of inserted rows, so true means the single INSERT
            // wrote its row.
            if(n > 0)
                return true;
            else
                return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //修改
    public static boolean update(Sign sign)
    {
        // Only the name changes and the owning userId is kept; an id that matches no row returns
        // false rather than raising an error.
        String sql = "update sign set name = ? where id = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, sign.getName());
            pstmt.setInt(2, sign.getId());
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //删除
    public static boolean remove(Integer id)
    {
        String sql = "delete FROM sign where id = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, id);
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

    //判断是否存在
    public static Sign exist(String name,int userId)
    {
        Sign sign = null;
        String sql = "select * from sign where name = ? and userId = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, name);
            pstmt.setInt(2, userId);
            ResultSet rs = pstmt.executeQuery();
            // Only the first matching row is used and any later duplicates are ignored; null comes
            // back when nothing matches or the query fails.
            if(rs.next()) {
                sign = new Sign(rs.getInt("id"),
                        rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sign;
    }

    //列表
    public static List<Sign> list(int userId)
    {
        List<Sign> list = new ArrayList<>();
        // Rows come newest first because AUTOINCREMENT ids grow with each insert; on SQLException
        // the rows read so far, possibly none, are returned without any log.
        String sql = "select * from sign where userId = "+userId+" order by id desc";
        try (Connection conn = SqLiteDb.connect()){
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                list.add(new Sign(
                        rs.getInt("id"),
                        rs.getString("name")
                ));
            }
        } catch (SQLException ignored) {
        }

        return list;
    }
}
