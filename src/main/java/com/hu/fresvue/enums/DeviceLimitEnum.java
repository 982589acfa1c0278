/*
 * Maps the two device limit codes, 0 and 1, to display text from Constant. It offers a lookup from
 * code to text and a list of all texts in declaration order, for example to fill a choice list.
 */
package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

import java.util.ArrayList;
import java.util.List;

public enum DeviceLimitEnum {
    C(0, Constant.M68.text()),
    F(1, Constant.M69.text());

    /**
     * code
     */
    private int code;
    /**
     * 描述
     */
    private String desc;

    DeviceLimitEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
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

    /**
     * Returns null for null, M68 text for 0, and M69 text for every other code, so parseCode(1)
     * and parseCode(7) both give M69 text. It calls text() on each call, while desc holds whatever
     * text() returned when the enum class was initialized.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        DeviceLimitEnum [] deviceLimitEnums = DeviceLimitEnum.values();
        for (DeviceLimitEnum e : deviceLimitEnums) {
            if (code == 0) {
                return Constant.M68.text();
            }
        }
        return Constant.M69.text();
    }

    public static List<String> getDescList() {
        List<String> list = new ArrayList<>();
        DeviceLimitEnum [] enums = DeviceLimitEnum.values();
        for (DeviceLimitEnum e : enums) {
            list.add(e.getDesc());
        }
        return list;
    }

}
