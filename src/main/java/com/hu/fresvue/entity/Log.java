/*
 * Holds one log row as read back for display and printing. All nine fields are set once by the
 * constructor and are only read after that, and id has no getter. PrintUtil.printLogs joins time,
 * utc, userName, operate and detail into one printed line per row.
 */
package com.hu.fresvue.entity;

/**
 * 操作日志, one row of the log table. type and operate are LogOperateEnum's type and code.
 */
public class Log {
    private int id;
    private int type;          //日志类型
    private int operate;       //操作
    private int userId;
    private String userName;
    private String realName;
    private String detail;     //详情
    private String time;
    /**
     * Printed by PrintUtil right after "(UTC", so a value such as "+08:00" shows as "(UTC+08:00)".
     */
    private String utc;

    public Log(int id, int type, int operate, int userId, String userName, String realName, String detail, String time, String utc) {
        this.id = id;
        this.type = type;
        this.operate = operate;
        this.userId = userId;
        this.userName = userName;
        this.realName = realName;
        this.detail = detail;
        this.time = time;
        this.utc = utc;
    }

    public int getType() {
        return type;
    }

    public int getOperate() {
        return operate;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getDetail() {
        return detail;
    }

    public String getTime() {
        return time;
    }

    public String getUtc() {
        return utc;
    }
}
