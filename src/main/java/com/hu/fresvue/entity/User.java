/*
 * Carries a user's account data together with the bookkeeping that the CFR login checks read: the
 * failure count, the last failure time, the password time and the password given at creation.
 * After construction only id, passWord, num and over can change.
 */
package com.hu.fresvue.entity;

/**
 * 用户, one row of the user table. type is the role id (1 = super admin), status 0 = locked, 1 = normal.
 */
public class User {
    private int id;
    private String userName;
    private String passWord;
    private String realName;
    private String position;
    private int type;          //角色id
    private int status;        //0 锁定, 1 正常
    private String typeName;   //角色名称, only filled by UserDao.list
    /**
     * Goes up by one for each wrong password, so one bad try leaves 1. After LOGIN_NUM failures
     * the account is refused for SAFE_TIME minutes, counted from next.
     */
    private int num;           //登录失败次数
    private String next;       //最后一次登录失败时间
    /**
     * Users other than the super admin are refused once this is more than OVER_TIME days old, for
     * example 31 days with OVER_TIME 30.
     */
    private String over;       //密码设置时间
    /**
     * Keeps the password given at creation even after later changes.
     */
    private String oriPass;    //初始密码

    public User(int id, String userName, String passWord, String realName, String position, int type, int status,
                String typeName, int num, String next, String over, String oriPass) {
        this.id = id;
        this.userName = userName;
        this.passWord = passWord;
        this.realName = realName;
        this.position = position;
        this.type = type;
        this.status = status;
        this.typeName = typeName;
        this.num = num;
        this.next = next;
        this.over = over;
        this.oriPass = oriPass;
    }

    /**
     * For a new account: id 0 until setId, no role name, no failures and no times.
     */
    public User(String userName, String passWord, String realName, String position, int type, int status) {
        this(0, userName, passWord, realName, position, type, status, null, 0, null, null, null);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getRealName() {
        return realName;
    }

    public String getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNext() {
        return next;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getOriPass() {
        return oriPass;
    }
}
