package com.hu.fresvue.model;

/**
 * 权限, one AuthEnum entry as shown in the role tables.
 */
public class AuthVo {
    private String code;
    private String desc;       //描述

    /**
     * desc holds the text as AuthEnum.getDesc returned it when this object was created.
     */
    public AuthVo(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
