package com.hu.fresvue.model;

/**
 * 操作类型, one LogOperateEnum entry for the log filter combo box.
 */
public class OperateVo {
    private int code;
    private String desc;       //描述

    /**
     * Code 0 is the all-types entry, which LogQo.setOperate turns into no filter.
     */
    public OperateVo(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
