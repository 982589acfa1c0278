package com.hu.fresvue.enums;

import com.hu.fresvue.util.Constant;

/**
 * Default roles created at CFR setup; R1 gets every right and becomes role id 1 (super admin).
 */
public enum DefaultRoleEnum {
    /**
     * Declaration order is creation order. The test expects M174, M175 and M176 by id, with R1 as
     * id 1.
     */
    R1(Constant.M174),
    R2(Constant.M175),
    R3(Constant.M176);

    /**
     * 描述
     */
    private Constant desc;

    DefaultRoleEnum(Constant desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc.text();
    }
}
