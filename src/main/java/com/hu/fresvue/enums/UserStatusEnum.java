package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

/**
 * User status, where code 0 is LOCK and code 1 is NORMAL.
 */
public enum UserStatusEnum {
    /**
     * These codes match User.status. The test locks a user with 0 and unlocks with 1.
     */
    LOCK(0, Constant.M10),
    NORMAL(1, Constant.M11);

    /**
     * code
     */
    private int code;
    /**
     * 描述
     */
    private Constant desc;

    UserStatusEnum(int code, Constant desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the desc text of the matching constant, and null for a null or unknown code.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        for (UserStatusEnum e : UserStatusEnum.values()) {
            if (e.getCode() == code) {
                return e.desc.text();
            }
        }
        // An unknown status gives callers null rather than text.
        return null;
    }
}
