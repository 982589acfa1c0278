package com.hu.fresvue.enums;

import com.hu.fresvue.model.AuthVo;
import com.hu.fresvue.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Rights a role can hold. Codes are stored comma-joined in role.auth and tested with contains, so
 * no code may be part of another.
 */
public enum AuthEnum {
    /**
     * contains is only safe while every code stays distinct in this way. A code AUTH10 would also
     * match AUTH1.
     */
    AUTH1("AUTH1", Constant.M3),
    AUTH2("AUTH2", Constant.M4),
    AUTH3("AUTH3", Constant.M5),
    AUTH4("AUTH4", Constant.M6),
    AUTH5("AUTH5", Constant.M7);

    /**
     * code
     */
    private String code;
    /**
     * 描述
     */
    private Constant desc;

    AuthEnum(String code, Constant desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc.text();
    }

    /**
     * Every code in declaration order.
     */
    public static List<String> getAll() {
        List<String> list = new ArrayList<>();
        for (AuthEnum e : AuthEnum.values()) {
            list.add(e.getCode());
        }
        return list;
    }

    /**
     * One AuthVo per constant in declaration order.
     */
    public static List<AuthVo> auths() {
        List<AuthVo> list = new ArrayList<>();
        for (AuthEnum e : AuthEnum.values()) {
            list.add(new AuthVo(e.getCode(), e.getDesc()));
        }
        return list;
    }
}
