/*
 * Pairs the two start modes, manual at 0 and auto at 1, with localized text from Constant and a
 * fixed English label, and converts between code, text and label.
 */
package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

public enum DeviceStartModelEnum {
    MANUAL(0, Constant.M66.text(),"Button Start"),
    AUTO(1, Constant.M67.text(),"Auto Start");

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
    DeviceStartModelEnum(int code, String desc, String str) {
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
     * Null gives null, 0 gives M66 text, and any other value, such as 5, gives M67 text.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        if (code == 0) {
            return Constant.M66.text();
        }
        return Constant.M67.text();
    }

    /**
     * Finds the label for a code; e.getCode() == code unboxes code, so the numbers are compared,
     * and an unmatched code such as 2 gives null.
     */
    public static String parseStr(Integer code) {
        if (null == code) {
            return null;
        }
        DeviceStartModelEnum [] deviceStartModelEnums = DeviceStartModelEnum.values();
        for (DeviceStartModelEnum e : deviceStartModelEnums) {
            if (e.getCode() == code) {
                return e.getStr();
            }
        }
        return null;
    }
    /**
     * Reverses the Integer overload with an exact, case-sensitive match on the label, so "Auto
     * Start" gives 1 and "auto start" gives null.
     */
    public static Integer parseStr(String str) {
        if (null == str) {
            return null;
        }
        DeviceStartModelEnum [] deviceStartModelEnums = DeviceStartModelEnum.values();
        for (DeviceStartModelEnum e : deviceStartModelEnums) {
            if (e.getStr().equals(str)) {
                return e.getCode();
            }
        }
        return null;
    }
}
