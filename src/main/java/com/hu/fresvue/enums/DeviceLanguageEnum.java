package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

/**
 * Quick-preview report language of a device. Codes are 0-based, while the device byte is 1-based,
 * so callers pass language - 1.
 */
public enum DeviceLanguageEnum {
    ENGLISH(0),
    CHINESE(1);

    /**
     * code
     */
    private int code;

    DeviceLanguageEnum(int code) {
        this.code = code;
    }

    /**
     * Returns "English" for 0, the M124 text for 1, "-" for other codes, and null for a null code.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        if (code == ENGLISH.code) {
            // This is fixed text, not a Constant, so it reads "English" under any interface
            // language.
            return "English";
        } else if (code == CHINESE.code) {
            return Constant.M124.text();
        }
        // Unknown codes show "-", so an unexpected device byte still renders.
        return "-";
    }
}
