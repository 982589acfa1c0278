/*
 * Stores roles in a SQLite table named role, each with a name, an auth string of rights and a def
 * flag. save and saveDef insert roles, auth overwrites a role's rights, and getAuth and list read
 * them back. Each call opens and closes its own connection. Errors are printed or ignored and show
 * up as false, an empty string or an empty list.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.Role;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RoleDao {

    public static void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS role (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " name TEXT NOT NULL," +
                " auth TEXT NOT NULL," +
                " def Integer NOT NULL" +
                ");";
        SqLiteDb.createTable(sql);
    }

    /**
     * Creates a role that is not a default one, with no rights yet (an empty auth string); they are
     * set later through auth().
     */
    public static boolean save(String name) {
        String sql = "INSERT INTO role(name,def,auth) VALUES(?,?,?)";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, name);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike save, this marks the role as default (def 1) and stores its rights in the same
     * insert.
     */
    public static boolean saveDef(String name, String auths) {
        String sql = "INSERT INTO role(name,def,auth) VALUES(?,?,?)";
        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, name);
            stmt.setInt(2, 1);
            stmt.setString(3, auths);
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the whole auth string; false means no role has this id or the update failed.
     */
    public static boolean auth(Integer id, String auths) {
        String sql = "update role set auth = ? where id = ?";

        try (Connection conn = SqLiteDb.connect()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, auths);
            stmt.setInt(2, id);
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the auth string of the role with this id, or "" when no row matches or the query
     * fails. A missing role therefore reads the same as a role with no rights.
     */
    public static String getAuth(Integer id) {
        String sql = "select * from role where id = " + id;
        try (Connection conn = SqLiteDb.connect()) {
            Statement stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                return rs.getString("auth");
            }
        } catch (SQLException ignore) {
        }
        return "";
    }

    public static List<Role> list() {
        String sql = "select * from role";
        List<Role> list = new ArrayList<>();
        try (Connection conn = SqLiteDb.connect()) {
            Statement stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery(sql);

            while (rs.next()) {
                list.add(new Role(
                        rs.getInt("id"),
                        rs.getString("name"),
                        rs.getString("auth"),
                        rs.getInt("def")
                ));
            }
        } catch (SQLException ignore) {
        }
        return list;
    }
}
