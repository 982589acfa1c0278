/*
 * Maps device status codes 0 to 4 to localized text and English labels. Codes 1 and 2 share one
 * label and codes 0 and 4 share another, so a label does not lead back to a single code.
 */
package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

public enum DeviceStatusEnum {
    UN_START(0, Constant.M63.text(),"Stopped"),
    UN_START1(1, Constant.M61.text(),"UnStart"),
    UN_START2(2, Constant.M61.text(),"UnStart"),
    RUN(3, Constant.M62.text(),"Running"),
    STOP(4, Constant.M63.text(),"Stopped");

    /**
     * code
     */
    private int code;
    /**
     * 描述
     */
    private String desc;
    /**
     * 描述
     */
    private String str;
    DeviceStatusEnum(int code, String desc,String str) {
        this.code = code;
        this.desc = desc;
        this.str = str;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    /**
     * Groups codes by hand instead of reading the constants: 1 or 2 gives M61 text, 3 gives M62, 0
     * or 4 gives M63, and anything else, for example 9, gives "-".
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        if (code == 1 || code == 2) {
            return Constant.M61.text();
        } else if (code == 3) {
            return Constant.M62.text();
        } else if (code == 0 || code == 4) {
            return Constant.M63.text();
        } else {
            return "-";
        }
    }
    /**
     * Unmatched codes give "UnKnown" rather than null; only a null code gives null.
     */
    public static String parseStr(Integer code) {
        if (null == code) {
            return null;
        }
        DeviceStatusEnum [] deviceStatusEnums = DeviceStatusEnum.values();
        for (DeviceStatusEnum e : deviceStatusEnums) {
            if (e.getCode() == code) {
                return e.getStr();
            }
        }
        return "UnKnown";
    }

    /**
     * The first constant in declaration order wins, so "Stopped" gives 0, not 4, and "UnStart"
     * gives 1. An unmatched label gives 5, which no constant uses.
     */
    public static Integer getByStr(String str) {
        if (null == str) {
            return null;
        }
        DeviceStatusEnum [] deviceStatusEnums = DeviceStatusEnum.values();
        for (DeviceStatusEnum e : deviceStatusEnums) {
            if (e.getStr().equals(str)) {
                return e.getCode();
            }
        }
        return 5;
    }
}
