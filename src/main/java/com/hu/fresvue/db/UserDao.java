/*
 * Reads and writes accounts in the user table, where each row holds a login name, password, an
 * oriPass copy, real name, position, a type that list joins to role.id, a status, a counter num
 * and two timestamp columns, next and over. Every method opens its own SqLiteDb connection and
 * maps rows into User through the same twelve-argument constructor. The eighth argument is filled
 * from realName in the single-row lookups but from role.name in list. Updates are split by
 * purpose: update changes profile fields, updatePass the password, setNum the counter, lock the
 * status, and reset the password pair together with over. createTable must run before anything
 * else.
 */
package com.hu.fresvue.db;

import com.hu.fresvue.entity.User;
import com.hu.fresvue.util.StringTool;
import com.hu.fresvue.util.TimeTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UserDao {

    //创建表
    public static void createTable()
    {
        // next and over are the only nullable columns; save never sets next, so it stays NULL
        // until setNum first runs.
        String sql = "CREATE TABLE IF NOT EXISTS user (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " userName TEXT NOT NULL," +
                " passWord TEXT NOT NULL," +
                " oriPass TEXT NOT NULL," +
                " realName TEXT NOT NULL," +
                " position TEXT NOT NULL," +
                " type INTEGER NOT NULL," +
                " status INTEGER NOT NULL," +
                " num INTEGER NOT NULL," +
                " next TEXT," +
                " over TEXT" +
                ");";
        SqLiteDb.createTable(sql);
    }

    //登录
    public static User login(String userName,String passWord)
    {
        // Matches the stored password text exactly as given, so the caller must pass it in the
        // same form it was saved in. No match and an SQLException both return null, and the
        // exception is discarded.
        String sql = "select * from user where userName = ? and passWord = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, userName);
            pstmt.setString(2, passWord);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()) {
                return new User(rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("passWord"),
                        rs.getString("realName"),
                        rs.getString("position"),
                        rs.getInt("type"),
                        rs.getInt("status"),
                        rs.getString("realName"),
                        rs.getInt("num"),
                        rs.getString("next"),
                        rs.getString("over"),
                        rs.getString("oriPass")
                );
            }
        } catch (SQLException ignored) {
        }
        return null;
    }

    //按用户名获取
    public static User get(String userName)
    {
        // Returns the first row with this userName, or null when none matches or the query fails.
        String sql = "select * from user where userName = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, userName);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()) {
                return new User(rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("passWord"),
                        rs.getString("realName"),
                        rs.getString("position"),
                        rs.getInt("type"),
                        rs.getInt("status"),
                        rs.getString("realName"),
                        rs.getInt("num"),
                        rs.getString("next"),
                        rs.getString("over"),
                        rs.getString("oriPass")
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //get by id
    public static User get(Integer id)
    {
        // The id is concatenated into the SQL text, so a null id becomes the literal null, matches
        // no row and returns null; exceptions are discarded.
        String sql = "select * from user where id = " + id;
        try (Connection conn = SqLiteDb.connect()){
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if(rs.next()) {
                return new User(rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("passWord"),
                        rs.getString("realName"),
                        rs.getString("position"),
                        rs.getInt("type"),
                        rs.getInt("status"),
                        rs.getString("realName"),
                        rs.getInt("num"),
                        rs.getString("next"),
                        rs.getString("over"),
                        rs.getString("oriPass")
                );
            }
        } catch (SQLException ignored) {
        }
        return null;
    }

    //保存
    public static boolean save(User user)
    {
        // Neither next nor id is inserted: id comes from AUTOINCREMENT and next stays NULL.
        String sql = "INSERT INTO user(userName, passWord, realName, position, type, status, " +
                "num, over, oriPass) " +
                "VALUES(?,?,?,?,?,?,?,?,?)";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, user.getUserName());
            pstmt.setString(2, user.getPassWord());
            pstmt.setString(3, user.getRealName());
            pstmt.setString(4, user.getPosition());
            pstmt.setInt(5, user.getType());
            pstmt.setInt(6, user.getStatus());
            pstmt.setInt(7, user.getNum());
            pstmt.setString(8, user.getOver());
            // oriPass starts out equal to the chosen password, so the two columns match until
            // updatePass changes passWord alone.
            pstmt.setString(9, user.getPassWord());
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

    //修改
    public static boolean update(User user)
    {
        // status, num, next, over and oriPass are left untouched; an id with no row returns false.
        String sql = "update user set userName=?, passWord=?, realName=?, position=?, type=? where id=?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, user.getUserName());
            pstmt.setString(2, user.getPassWord());
            pstmt.setString(3, user.getRealName());
            pstmt.setString(4, user.getPosition());
            pstmt.setInt(5, user.getType());
            pstmt.setInt(6, user.getId());
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //修改密码
    public static boolean updatePass(int id,String passWord)
    {
        String sql = "update user set  passWord=? where id=?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, passWord);
            pstmt.setInt(2, id);
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //修改
    public static boolean setNum(User user)
    {
        String sql = "update user set num=?, next=? where id=?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            // The new count comes from the passed object, not from the row: a User loaded with num
            // 3 writes 4 even if the row already holds a larger value. next is set to the current
            // local time in the same statement.
            pstmt.setInt(1, user.getNum()+1);
            pstmt.setString(2, TimeTool.getDbLocalTime());
            pstmt.setInt(3, user.getId());
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //锁定或解锁
    public static boolean lock(Integer userId,Integer status)
    {
        // The status is written exactly as given; this method does not check which values mean
        // locked or unlocked.
        String sql = "update user set status=? where id=?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, status);
            pstmt.setInt(2, userId);
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    //重置
    public static String reset(Integer userId)
    {
        // The password is generated before the update so that one value can be written to both
        // passWord and oriPass and also returned, while over records when the reset happened. An
        // empty string comes back when no row has this id or the update throws, so callers should
        // check for it before using the result.
        String pass = StringTool.getRandomPass();
        String sql = "update user set passWord=?,oriPass=?,over=? where id=?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, pass);
            pstmt.setString(2, pass);
            pstmt.setString(3, TimeTool.getDbLocalTime());
            pstmt.setInt(4, userId);
            if(pstmt.executeUpdate() <= 0) {
                pass = "";
            }
        } catch (SQLException e) {
            e.printStackTrace();
            pass = "";
        }
        return pass;
    }

    //判断是否存在
    public static User exist(String userName)
    {
        // Gives the same result as get(String), but builds the User in a local variable and
        // returns it after the try block.
        User user = null;
        String sql = "select * from user where userName = ?";
        try (Connection conn = SqLiteDb.connect()){
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, userName);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()){
                user = new User(rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("passWord"),
                        rs.getString("realName"),
                        rs.getString("position"),
                        rs.getInt("type"),
                        rs.getInt("status"),
                        rs.getString("realName"),
                        rs.getInt("num"),
                        rs.getString("next"),
                        rs.getString("over"),
                        rs.getString("oriPass")
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  user;
    }

    //列表
    public static List<User> list()
    {
        List<User> list = new ArrayList<>();
        // The left join keeps users whose type has no role row; for them role.name is NULL, and
        // the User gets null in the slot that the single-row lookups fill with realName. The user
        // table has no name column, so name here always refers to the role column. Rows are
        // ordered newest first, and an exception yields the rows read so far.
        String sql = "select user.*,role.name " +
                "from user left join role on role.id = user.type order by user.id desc";
        try (Connection conn = SqLiteDb.connect()){
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                list.add(new User(
                        rs.getInt("id"),
                        rs.getString("userName"),
                        rs.getString("passWord"),
                        rs.getString("realName"),
                        rs.getString("position"),
                        rs.getInt("type"),
                        rs.getInt("status"),
                        rs.getString("name"),
                        rs.getInt("num"),
                        rs.getString("next"),
                        rs.getString("over"),
                        rs.getString("oriPass")
                ));
            }
        } catch (SQLException ignored) {
        }

        return list;
    }
}
