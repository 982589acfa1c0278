/*
 * Gives every DAO here its access to the single SQLite file data.db, resolved against the process
 * working directory; each connect call returns a new Connection that the caller must close.
 */
package com.hu.fresvue.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqLiteDb {

    //连接数据库
    public static Connection connect()
    {
        try {
            String url = "jdbc:sqlite:data.db";
            return DriverManager.getConnection(url);
        }
        catch (SQLException e) {
            System.out.println(e.getLocalizedMessage());
        }
        return null;
    }

    //创建表
    public static void createTable(String sql)
    {
        try (Connection conn = connect()){
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
