package com.hu.fresvue.enums;

/**
 * Temperature unit, where code 0 is Celsius and code 1 is Fahrenheit. parseCode gives the suffix
 * drawn after values, kept WinAnsi-safe because the PDF pages draw it with Helvetica.
 */
public enum DeviceTempUnitEnum {
    C(0),
    F(1);

    /**
     * code
     */
    private int code;

    DeviceTempUnitEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns "°C" for 0, "°F" for 1, and null for a null or unknown code.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        if (code == 0) {
            return "°C";
        } else if (code == 1) {
            return "°F";
        }
        // An unknown code gives null, not "-" as in the language and mode enums. String
        // concatenation would print it as "null".
        return null;
    }
}
