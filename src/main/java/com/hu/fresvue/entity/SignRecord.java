/*
 * Holds one signature entry, either as read back or as it is about to be saved. Nothing can be
 * changed after construction, and id has no getter. PdfUtil hands a list of these to the report's
 * last page.
 */
package com.hu.fresvue.entity;

/**
 * 签名记录, one row of the sign_record table. sort is the 1-based row number shown in the table.
 */
public class SignRecord {
    private int id;
    private String userName;
    private String realName;
    private String sign;       //签名
    private int dataId;
    private String time;
    private int sort;          //序号

    public SignRecord(int id, String userName, String realName, String sign, int dataId, String time, int sort) {
        this.id = id;
        this.userName = userName;
        this.realName = realName;
        this.sign = sign;
        this.dataId = dataId;
        this.time = time;
        this.sort = sort;
    }

    /**
     * For a new signature: id, time and sort start as 0, null and 0, and only user, sign and
     * dataId are given.
     */
    public SignRecord(String userName, String realName, String sign, int dataId) {
        this(0, userName, realName, sign, dataId, null, 0);
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getSign() {
        return sign;
    }

    public int getDataId() {
        return dataId;
    }

    public String getTime() {
        return time;
    }

    public int getSort() {
        return sort;
    }
}
