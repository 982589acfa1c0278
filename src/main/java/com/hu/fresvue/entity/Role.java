package com.hu.fresvue.entity;

/**
 * 角色, one row of the role table. auth holds the comma-joined AuthEnum codes, def = 1 marks a default role.
 */
public class Role {
    private int id;
    private String name;
    /**
     * Codes are tested with contains, so their order in this string does not matter.
     */
    private String auth;       //权限
    /**
     * The three roles made at setup have def 1, and the test counts them that way.
     */
    private int def;           //默认角色

    public Role(int id, String name, String auth, int def) {
        this.id = id;
        this.name = name;
        this.auth = auth;
        this.def = def;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
