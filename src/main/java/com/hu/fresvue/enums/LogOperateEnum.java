/*
 * Lists the operation log events with codes 0 to 30, each with a type number and a localized title
 * and detail from Constant. parseCode looks up the title for a stored code, and operates turns all
 * constants into OperateVo code and title pairs, for example to fill a selection list. Titles and
 * details are read once, when the enum class is initialized.
 */
package com.hu.fresvue.enums;

import com.hu.fresvue.model.OperateVo;
import com.hu.fresvue.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Codes follow declaration order from 0 to 30. Several entries have an empty detail, and EVENT15,
 * EVENT16 and EVENT18 use one Constant for both title and detail. A new entry needs a code that no
 * other entry has, since parseCode returns the first match.
 */
public enum LogOperateEnum {
    EVENT0(0, 0, Constant.M193.text(), ""),
    EVENT1(1, 3, Constant.M12.text(), Constant.M13.text()),
    EVENT2(2, 3, Constant.M14.text(), Constant.M15.text()),
    EVENT3(3, 3, Constant.M16.text(), Constant.M17.text()),
    EVENT4(4, 3, Constant.M18.text(), Constant.M19.text()),
    EVENT5(5, 3, Constant.M20.text(), Constant.M21.text()),
    EVENT6(6, 1, Constant.M22.text(), Constant.M23.text()),
    EVENT7(7, 1, Constant.M24.text(), Constant.M25.text()),
    EVENT8(8, 1, Constant.M26.text(), Constant.M27.text()),
    EVENT9(9, 1, Constant.M28.text(), Constant.M29.text()),
    EVENT10(10, 1, Constant.M30.text(), Constant.M31.text()),
    EVENT11(11, 1, Constant.M32.text(), Constant.M33.text()),
    EVENT12(12, 1, Constant.M34.text(), Constant.M35.text()),
    EVENT13(13, 1, Constant.M36.text(), Constant.M37.text()),
    EVENT14(14, 1, Constant.M38.text(), Constant.M39.text()),
    EVENT15(15, 1, Constant.M42.text(), Constant.M42.text()),
    EVENT16(16, 1, Constant.M43.text(), Constant.M43.text()),
    EVENT17(17, 1, Constant.M44.text(), Constant.M186.text()),
    EVENT18(18, 1, Constant.M45.text(), Constant.M45.text()),
    EVENT19(19, 2, Constant.M46.text(), Constant.M187.text()),
    EVENT20(20, 2, Constant.M47.text(), Constant.M188.text()),
    EVENT21(21, 2, Constant.M48.text(), Constant.M189.text()),
    EVENT22(22, 2, Constant.M49.text(), Constant.M184.text()),
    EVENT23(23, 2, Constant.M50.text(), ""),
    EVENT24(24, 2, Constant.M6.text(), Constant.M51.text()),
    EVENT25(25, 2, Constant.M52.text(), ""),
    EVENT26(26, 2, Constant.M53.text(), Constant.M190.text()),
    EVENT27(27, 2, Constant.M54.text(), ""),
    EVENT28(28, 1, Constant.M40.text(), Constant.M41.text()),
    EVENT29(29, 2, Constant.M55.text(), Constant.M56.text()),

    EVENT30(30, 2, Constant.M219.text(), Constant.M220.text()),
    ;

    /**
     * code
     */
    private int code;

    /**
     * type
     */
    private int type;

    /**
     * 描述
     */
    private String desc;

    /**
     * 描述
     */
    private String detail;

    LogOperateEnum(int code, int type,String desc,String detail) {
        this.code = code;
        this.type = type;
        this.desc = desc;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Searches linearly by code: parseCode(24) returns EVENT24's title, the M6 text, while 31 or
     * any other unused code gives null.
     */
    public static String parseCode(Integer code) {
        if (null == code) {
            return null;
        }
        LogOperateEnum [] logOperationTypeEnums = LogOperateEnum.values();
        for (LogOperateEnum e : logOperationTypeEnums) {
            if (e.getCode() == code) {
                return e.getDesc();
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call in declaration order, so EVENT0 comes first; type and detail
     * are not carried into OperateVo.
     */
    public static List<OperateVo> operates() {
        List<OperateVo> list = new ArrayList<>();
        for (LogOperateEnum e : LogOperateEnum.values()) {
            list.add(new OperateVo(e.getCode(), e.getDesc()));
        }
        return list;
    }

}
