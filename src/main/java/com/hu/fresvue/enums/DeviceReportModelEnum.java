package com.hu.fresvue.enums;

/**
 * Quick-preview report mode of a device. Codes 0 to 2 are decoded by DeviceInfoVo from raw bytes
 * 2/3, 5 and 7; no translated text exists for them.
 */
public enum DeviceReportModelEnum {
    /**
     * Codes must stay 0 to 2, because DeviceInfoVo maps the raw bytes onto them.
     */
    MODEL1(0, "Mode 1"),
    MODEL2(1, "Mode 2"),
    MODEL3(2, "Mode 3");

    /**
     * code
     */
    private int code;
    /**
     * 描述
     */
    private String desc;

    DeviceReportModelEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Codes outside 0 to 2 show as "-", and a null code gives null.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        for (DeviceReportModelEnum e : DeviceReportModelEnum.values()) {
            // Unboxes code, which was checked for null above.
            if (e.getCode() == code) {
                return e.getDesc();
            }
        }
        return "-";
    }
}
